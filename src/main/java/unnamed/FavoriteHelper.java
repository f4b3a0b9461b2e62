package unnamed;

import java.util.Map;

/**
 * Adds a charging animation to the user's favourites on the server, or takes it out.
 */
public class FavoriteHelper {
    private final DataCallback<Object> callback;

    public FavoriteHelper(DataCallback<Object> callback) {
        this.callback = callback;
    }

    /** action "1" adds the animation, "2" takes it out. */
    public void collect(String userId, String videoId, String action) {
        Map<String, String> params = ApiClient.params();
        params.put("uid", userId);
        params.put("id", videoId);
        params.put("action", action);
        ApiClient.post(ServerConfig.getInstance().url("api/charge/favorite"), params, Object.class, new ApiClient.Callback<Object>() {
            @Override
            public void onSuccess(Object data) {
                callback.onSuccess(data, 0);
            }

            @Override
            public void onError(int code, String msg) {
                callback.onFailure(msg, code);
            }
        });
    }
}
