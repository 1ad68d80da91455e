/*
 * Declares one hook that takes an OkHttp chain and returns its Response.
 */
package unnamed;

import okhttp3.Response;

public interface Interceptor {
    Response intercept(okhttp3.Interceptor.Chain chain);
}
