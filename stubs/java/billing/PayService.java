// Stand-in for the payment SDKs (Alipay, WeChat pay): billing services, not rebuilt; answers unpaid unless a test says paid.
package billing;

public final class PayService {
    private static boolean paid;

    public static void setPaid(boolean paid) {
        PayService.paid = paid;
    }

    public static boolean pay(String ids, float money, int type) {
        return paid;
    }
}
