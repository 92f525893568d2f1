/*
 * Collects a resident's complaint or suggestion, or a repair request, and posts it with the chosen
 * photos to the server. The intent extra "type" picks the mode. "1" gives the complaint form, and
 * any other value shows the appointment-time row and sends to a different endpoint. Photos come
 * from the camera or a picker into selectedPhotos, which the grid adapter shows, and tapping a
 * photo previews or deletes it. On submit the fields are checked in order, the photos are shrunk
 * into cache files, and the reply comes back in onSuccesOperation or onFailureOperation, keyed by
 * the endpoint path.
 */
package com.lordatix.communityclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.RequestParams;

import com.lordatix.communityclient.BaseActivity;
import com.lordatix.communityclient.R;
import com.lordatix.communityclient.adapter.SelectedPhotoAdapter;
import com.lordatix.communityclient.dialog.CommonPhotoDialog;
import com.lordatix.communityclient.dialog.RepairSelectTimeDialog;
import com.lordatix.communityclient.utils.ApiResponse;
import com.lordatix.communityclient.utils.Global;
import com.lordatix.communityclient.utils.HttpUtil;
import com.lordatix.communityclient.utils.ImageCaptureManager;
import com.lordatix.communityclient.utils.PhotoPickerIntent;
import com.lordatix.communityclient.utils.ToastUtil;
import com.lordatix.communityclient.utils.Utils;
import com.lordatix.communityclient.widget.FullyGridLayoutManager;
import com.lordatix.communityclient.widget.ProgressHUD;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every view here and as the photo grid's item listener, so each
 * handler must branch on the view id or the tapped position.
 */
public class XiaoQuComplainActivity extends BaseActivity implements View.OnClickListener,SelectedPhotoAdapter.OnPhotoItemClickListener{
    /**
     * Request code for the multi-photo picker; the camera uses the literal 1, so onActivityResult
     * can tell the two results apart.
     */
    public static final int REQUEST_PHOTO_PICKER_CODE = 0x02;
    private TextView title_name, title_right_name,wuye_phone,search_record, yuyuetime_tv;
    RecyclerView mRecyclerView;
    private ImageView title_back, call_phone;
    private EditText complain_name_et, complain_phone_et, complain_content_et;
    /**
     * Photo paths in display order, handed to the adapter at creation; it is only changed in
     * place, each time followed by notifyDataSetChanged, and its order decides the photo1, photo2,
     * ... part names at upload.
     */
    private ArrayList<String> selectedPhotos = new ArrayList<>();
    private SelectedPhotoAdapter mPhotoAdapter;
    /**
     * Last list read from a picker or camera result; onActivityResult copies it into
     * selectedPhotos.
     */
    List<String> photos = new ArrayList<>();
    private ImageCaptureManager captureManager;
    private String mImagePath;
    String name, phone, content,yuyue_time,type;
    boolean right = false;
    /**
     * Index of the photo last tapped, set before the preview/delete dialog opens so that its
     * delete button knows which entry to remove.
     */
    int photoPosition;
    private RelativeLayout yuyuetime;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complain_xiaoqu);
        // Read before initView, because initView branches on it to set the title and show the time
        // row.
        type = getIntent().getStringExtra("type");
        initView();
    }

    @Override
    protected void initView() {
        title_back = (ImageView) findViewById(R.id.title_back);
        title_name = (TextView) findViewById(R.id.title_name);
        title_right_name = (TextView) findViewById(R.id.title_right_name);
        wuye_phone = (TextView)findViewById(R.id.wuye_phone);
        call_phone = (ImageView) findViewById(R.id.call_phone);
        search_record = (TextView) findViewById(R.id.search_record);
        complain_name_et = (EditText) findViewById(R.id.complain_name_et);
        complain_phone_et = (EditText) findViewById(R.id.complain_phone_et);
        complain_content_et = (EditText) findViewById(R.id.complain_content_et);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        yuyuetime = (RelativeLayout) findViewById(R.id.yuyuetime);
        yuyuetime_tv = (TextView)findViewById(R.id.yuyuetime_tv);
        // Lays the photo grid out with four cells per row.
        mRecyclerView.setLayoutManager(new FullyGridLayoutManager(this, 4));
        mPhotoAdapter = new SelectedPhotoAdapter(this, selectedPhotos);
        captureManager = new ImageCaptureManager(this);//照相机管理
        mRecyclerView.setAdapter(mPhotoAdapter);
        title_name.setVisibility(View.VISIBLE);
        // "1" is the complaint mode; every other value is treated as a repair request, here and in
        // onClick and the send dispatch.
        if(type.equals("1")){
            title_name.setText("投诉建议");
        }else{
            title_name.setText("报修");
            yuyuetime.setVisibility(View.VISIBLE);
        }
        title_right_name.setVisibility(View.VISIBLE);
        title_right_name.setText("提交");
        // The same Global.wuyephone is dialed by the call_phone button.
        wuye_phone.setText("物业电话 :"+Global.wuyephone);
        yuyuetime.setOnClickListener(this);
        title_back.setOnClickListener(this);
        title_right_name.setOnClickListener(this);
        call_phone.setOnClickListener(this);
        search_record.setOnClickListener(this);
        mPhotoAdapter.setOnPhotoItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.title_right_name:
                // Checks run in the order name, phone, chosen time (repairs only), then content;
                // the first empty one shows its toast and stops, so each tap shows at most one
                // message.
                if (!complain_name_et.getText().toString().equals("")) {
                    name = complain_name_et.getText().toString();
                    if (!complain_phone_et.getText().toString().equals("")) {
                        phone = complain_phone_et.getText().toString();
                        if(!type.equals("1")){
                            // The time row keeps its placeholder text until the dialog writes a
                            // choice, so comparing against that text tells whether a time was
                            // picked; the break leaves the whole switch without sending.
                            if(!yuyuetime_tv.getText().toString().equals("选择期望处理时间（一周内）")){
                                // yuyue_time keeps the converted form the time dialog built.
                                right = true;
                            }else{
                                ToastUtil.show(this,"请选择预约时间");
                                break;
                            }
                        }
                        if (!complain_content_et.getText().toString().equals("")) {
                            content = complain_content_et.getText().toString();
                            // The complaint path sends no time; the repair path sends the
                            // yuyue_time stored by the dialog callback.
                            if(type.equals("1")){
                                SendContent(name, phone, content);
                            }else{
                                right = true;
                                SendBaoxiuContent(yuyue_time,name, phone, content);
                            }
                        } else {
                            ToastUtil.show(this, "请填写建议或投诉内容");
                        }
                    } else {
                        ToastUtil.show(this, "请填写联系人手机号");
                    }
                } else {
                    ToastUtil.show(this, "请填写联系人姓名");
                }
                break;
            case R.id.call_phone:
                Utils.dialPhone(this, "您确定要拨打物业电话么？", Global.wuyephone);
                break;
            case R.id.yuyuetime:
                // Runs when the user picks a slot: chooseData is formatted as yyyy-MM-dd, a space
                // and selectTime are appended for display, and the same string is then passed
                // through Utils.convertTime for sending.
                RepairSelectTimeDialog timeDialog = new RepairSelectTimeDialog(this, new RepairSelectTimeDialog.OnSelectTimeDialogListener() {
                    @Override
                    public void selectTime(String selectTime, Long chooseData) {
                        String time = Utils.convertDate(chooseData, "yyyy-MM-dd");
                        yuyuetime_tv.setText(time + " " + selectTime);
                        yuyue_time = time + " " + selectTime;
                        yuyue_time = Utils.convertTime(yuyue_time,"yyyy-MM-dd HH:mm");
                    }
                });
                // Closes on back or an outside tap; the width is set after show() so the dialog
                // spans the full display width.
                timeDialog.setCanceledOnTouchOutside(true);
                timeDialog.setCancelable(true);
                timeDialog.show();
                WindowManager windowManager = getWindowManager();
                Display display = windowManager.getDefaultDisplay();
                WindowManager.LayoutParams lp = timeDialog.getWindow().getAttributes();
                lp.width = display.getWidth();
                timeDialog.getWindow().setAttributes(lp);
                break;
            case R.id.search_record:
                // The record screen gets "1" for complaints and "2" for anything else, matching
                // this screen's two modes.
                Intent i = new Intent(this, ComplainRecordActivity.class);
                if(type.equals("1")){
                    i.putExtra("type","1");
                }else{
                    i.putExtra("type","2");
                }
                startActivity(i);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, so the current photos stay as they are.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_PHOTO_PICKER_CODE) {
                if (data != null) {
                    // When data is null, photos keeps what it last held, and the grid is rebuilt
                    // from that list.
                    photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                }
                // A picker result replaces the whole selection rather than adding to it.
                selectedPhotos.clear();
                if (photos != null) {
                    selectedPhotos.addAll(photos);
                }
                mPhotoAdapter.notifyDataSetChanged();
            } else if (requestCode == 1) {
                // A camera shot is added to the photos already chosen.
                photos = new ArrayList<>();
                // The path was set by dispatchTakePictureIntent before the camera started, so this
                // is the file the camera wrote.
                String path = captureManager.getCurrentPhotoPath();
                photos.add(path);
                if (photos != null) {
                    selectedPhotos.addAll(photos);
                }
                mPhotoAdapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public void onPhotoClick(View v, int position) {
        // A position equal to the photo count is the cell one past the last photo: with 2 photos,
        // position 2 opens take/choose, and positions 0 and 1 open preview/delete.
        if (position == selectedPhotos.size()) {
            CommonDialog("拍照", "从相册选取",1);
        } else {
            photoPosition = position;
            CommonDialog("预览照片", "删除照片",2);
        }
    }
    /**
     * Builds the three-button dialog in two roles: with type 1 the buttons take a photo or open
     * the picker, with type 2 they preview or delete the photo at photoPosition. The parameter
     * shadows the field named type.
     */
    private void CommonDialog(String camera, String album,final int type) {
        final CommonPhotoDialog photoDialog = new CommonPhotoDialog(this);
        photoDialog.setCameraButton(camera, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (type == 1) {
                    try {
                        // Preparing the output file can throw IOException; then no camera is
                        // started and only the stack trace is printed.
                        Intent intent = captureManager.dispatchTakePictureIntent();
                        startActivityForResult(intent, 1);
                    }catch(IOException e){
                        e.printStackTrace();
                    }
                } else {
                    Intent intent = new Intent();
                    intent.setClass(XiaoQuComplainActivity.this, PreviewActivity.class);
                    // Global.selectedPhotos is pointed at this same list object before
                    // PreviewActivity starts.
                    Global.selectedPhotos = selectedPhotos;
                    startActivity(intent);
                }
            }
        });
        photoDialog.setAlbumButton(album, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (type == 1) {
                    PhotoPickerIntent intent = new PhotoPickerIntent(XiaoQuComplainActivity.this);
                    // The picker is told to allow 4 photos.
                    intent.setPhotoCount(4);
                    startActivityForResult(intent, REQUEST_PHOTO_PICKER_CODE);
                } else {
                    // "Delete" removes the photo that was tapped.
                    selectedPhotos.remove(photoPosition);
                    mPhotoAdapter.notifyDataSetChanged();
                }
            }
        });
        photoDialog.setCancleButton(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                photoDialog.dismiss();
            }
        });
        photoDialog.show();
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = photoDialog.getWindow().getAttributes();
        lp.width = display.getWidth();
        photoDialog.getWindow().setAttributes(lp);

    }
    /**
     * Builds a multipart form with a "data" part holding JSON of the owner id, contact, mobile and
     * content, plus one file part per photo, then posts it to the complaint endpoint with this
     * activity as the callback. A failed JSON put is only printed, and the request still goes out
     * with whatever fields were set.
     */
    private void SendContent(String name, String phone, String content) {
        RequestParams params = new RequestParams(this);
        JSONObject object = new JSONObject();
        try {
            object.put("yezhu_id",Global.yezhuID);
            object.put("contact", name);
            object.put("mobile", phone);
            object.put("content", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = object.toString();
        params.addFormDataPart("data", data);
        // With two photos the parts are photo1 and photo2, backed by cache files photo1.jpg and
        // photo2.jpg; these names are reused on every send, so each submission overwrites the
        // files of the last one.
        if (selectedPhotos.size() != 0) {
            for (int i = 0; i < selectedPhotos.size(); i++) {
                String picPath = selectedPhotos.get(i);
                // Each photo is downscaled to 280x280 into a file of its own in the cache before
                // upload; the user's original file is left as it is.
                File upload = new File(getCacheDir(), "photo" + (i + 1) + ".jpg");
                Utils.saveBitmap2file(Utils.convertToBitmap(picPath, 280, 280), upload.getPath());
                params.addFormDataPart("photo" + (i + 1), upload);
            }
        }
        // The loading HUD stays up until one of the two callbacks dismisses it.
        ProgressHUD.showLoadingMessage(getContext(), "请稍等", false);
        HttpUtil.post("client/xiaoqu/report/create", params, this);
    }
    /**
     * Builds the same form as SendContent with yuyue_date added from the dialog's converted time,
     * and posts it to the repair endpoint.
     */
    private void SendBaoxiuContent(String yuyue_time,String name, String phone, String content) {
        RequestParams params = new RequestParams(this);
        JSONObject object = new JSONObject();
        try {
            object.put("yezhu_id",Global.yezhuID);
            object.put("yuyue_date", yuyue_time);
            object.put("contact", name);
            object.put("mobile", phone);
            object.put("content", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = object.toString();
        params.addFormDataPart("data", data);
        if (selectedPhotos.size() != 0) {
            for (int i = 0; i < selectedPhotos.size(); i++) {
                String picPath = selectedPhotos.get(i);
                File upload = new File(getCacheDir(), "photo" + (i + 1) + ".jpg");
                Utils.saveBitmap2file(Utils.convertToBitmap(picPath, 280, 280), upload.getPath());
                params.addFormDataPart("photo" + (i + 1), upload);
            }
        }
        ProgressHUD.showLoadingMessage(getContext(), "请稍等", false);
        HttpUtil.post("client/xiaoqu/baoxiu/create", params, this);
    }
    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        // Dismissed before the switch, so the HUD closes whatever url the reply belongs to.
        ProgressHUD.dismiss();
        switch (url) {
            case "client/xiaoqu/report/create":
                // An error of "0" means the request was accepted: a toast confirms it and the
                // screen closes. Otherwise the server's message is shown and the form stays filled
                // for another try.
                if (apiResponse.error.equals("0")) {
                    ToastUtil.show(this, "您的投诉或建议我们已经收到 会尽快处理");
                    finish();
                } else {
                    ToastUtil.show(this, apiResponse.message);
                }
                    break;
            case "client/xiaoqu/baoxiu/create":
                if (apiResponse.error.equals("0")) {
                    ToastUtil.show(this, "您的报修请求我们已经收到 会尽快处理");
                    finish();
                } else {
                    ToastUtil.show(this, apiResponse.message);
                }
                break;
        }
    }

    @Override
    public void onFailureOperation(String url, String msg, int code) {
        super.onFailureOperation(url, msg, code);
        // Every transport failure shows the same generic message and leaves the form as it was.
        ProgressHUD.dismiss();
        ToastUtil.show(this, "服务器好像出了问题");
    }
}
