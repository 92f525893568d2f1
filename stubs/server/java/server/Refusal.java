// Stand-in for the app's backend: a refused request, answered as {"error": code, "message": message}.
package server;

public class Refusal extends RuntimeException {
    public static final String NOT_LOGGED_IN = "101";
    public static final String REFUSED = "1";

    final String code;

    public Refusal(String code, String message) {
        super(message);
        this.code = code;
    }
}
