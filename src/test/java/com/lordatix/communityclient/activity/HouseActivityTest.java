/*
 * Checks that HouseActivity and its subclasses RepairActivity and RunActivity each list the
 * entries of their own type. It reads every text in the screen's window in order: the title, then
 * each entry's name and description.
 */
package com.lordatix.communityclient.activity;

import android.content.Intent;
import android.widget.ListView;

import com.lordatix.communityclient.AppTest;
import com.lordatix.communityclient.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class HouseActivityTest extends AppTest {

    @Test
    public void eachServiceScreenListsTheEntriesOfItsType() {
        Class<?>[] screens = {HouseActivity.class, RepairActivity.class, RunActivity.class};
        String[] shown = {"家政|日常保洁|2小时起，40元/小时|家电清洗|空调、油烟机深度清洗|",
                "维修|水电维修|上门检测，按项目收费|开锁换锁|30分钟上门|",
                "跑腿|帮我买|代买商品，送货上门|帮我送|同城急送文件物品|"};
        for (int i = 0; i < 3; i++) {
            // asSubclass narrows each class so the built screen is typed as a HouseActivity. The
            // texts are read only after the list has an adapter, the sign that the entries
            // arrived.
            HouseActivity screen = (HouseActivity) Robolectric.buildActivity(screens[i].asSubclass(HouseActivity.class), new Intent()).setup().get();
            ListView list = (ListView) screen.findViewById(R.id.house_lv);
            await(() -> list.getAdapter() != null);
            assertEquals(shown[i], texts(screen.getWindow().getDecorView()));
        }
    }
}
