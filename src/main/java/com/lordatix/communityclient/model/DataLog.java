/*
 * Order tracking record: the ordered status log entries, a Staff contact, and order, payment and
 * amount fields kept as strings.
 */
package com.lordatix.communityclient.model;

import java.util.List;

public class DataLog {
    public List<Logs> log;
    public Staff staff;
    public String order_id, order_status, order_status_label, order_status_warning, pay_status, comment_status;
    public String amount, order_youhui, paotui_type, danbao_amount, jiesuan_amount, dateline;
}
