// Part of the backend replacement: a stand-in for the app's lp-app server, which can't be had.
package stubserver;

/** An application error: answered as {"responseCode": code, "datas": datas}. */
final class ApiError extends RuntimeException {

    final String code;
    final Object datas;

    ApiError(String code, Object datas) {
        super(String.valueOf(datas));
        this.code = code;
        this.datas = datas;
    }

    static ApiError of(String message) {
        return new ApiError("0", message);
    }
}
