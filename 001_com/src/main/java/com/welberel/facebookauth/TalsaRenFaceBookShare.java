/*
 * Publishes a player's content to Facebook in three ways. Each starts by opening the active
 * Facebook session and then fetching the user's Graph profile. facebookPublishFeedDialog shows the
 * SDK feed dialog and reports what the user did in it. facebookShareTextWithLink first makes sure
 * publish_stream is granted, then posts a message and link straight to the user's feed through the
 * game's HTTP helper. facebook_share posts a status update and reports the result only as a toast.
 * The first two report through IFacebookShareListener with 0 for success and negative codes for
 * failure, and all three overwrite the class-wide user_id and access_token fields.
 */
package com.welberel.facebookauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.utils.TalsaRenExceptionUtil;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.talsaren.android.utils.TalsaRenMyToast;
import com.sdk.facebook.FacebookException;
import com.sdk.facebook.FacebookOperationCanceledException;
import com.sdk.facebook.Request;
import com.sdk.facebook.Response;
import com.sdk.facebook.Session;
import com.sdk.facebook.SessionState;
import com.sdk.facebook.model.GraphUser;
import com.sdk.facebook.widget.WebDialog;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facebook第三方授权分享
 * 
 * @FileName:TalsaRenFaceBookShare.java
 * 
 */
public class TalsaRenFaceBookShare {

    static String TAG = "Talsaren_FcaebookShare";
    /**
     * Checked only by hasPublishPermission; the share methods test for publish_stream instead.
     */
    private static final String PERMISSION = "publish_actions";
    /**
     * Requested together when facebookShareTextWithLink finds publish_stream missing. Only
     * publish_stream is checked afterwards, so a refused photo_upload does not stop the share.
     */
    static String[] permissions = { "publish_stream", "photo_upload" };
    /**
     * Shared by all three share methods and overwritten on every profile fetch. user_id is set to
     * null before each lookup.
     */
    static String user_id;
    static String access_token;

    /**
     * 
     * Facebook文章授权分享
     * 
     * @param context
     *            (activity上下文)，
     * @param text
     *            （文本内容）
     * @param imageLink
     *            （图片连接）
     * @param fbShareListener
     *            （Facebook分享回调）
     * 
     * @return fbShareListener回调返回值（code，result）， code : 0 ==>成功，result=“分享成功” ，code : -1
     *         ==>失败， result=“分享失败”
     * 
     */
    public static void facebookPublishFeedDialog(final Context context,
            final String text, final String imageLink,
            final TalsaRen.IFacebookShareListener fbShareListener) {
        // Casting to Activity means any other Context throws ClassCastException. The true argument
        // allows the SDK to show its login UI.
        Session.openActiveSession((Activity) context, true,
                new Session.StatusCallback() {

                    // callback when session changes state
                    public void call(Session session, SessionState state,
                            Exception exception) {
                        // Only an opened session goes on. In any other state, the branch below
                        // reports an error only if the SDK supplied an exception; otherwise the
                        // listener is never called.
                        if (session != null && session.isOpened()) {
                            TalsaRenLogUtil.i(TAG, "token: received");
                            // Stored in the shared field only. The feed dialog below is given the
                            // session itself, not this token.
                            access_token = session.getAccessToken();
                            Request.executeMeRequestAsync(session,
                                    new Request.GraphUserCallback() {
                                        @Override
                                        public void onCompleted(GraphUser user,
                                                Response response) {
                                            TalsaRenLogUtil.i(TAG, "user:"
                                                    + user);
                                            // Reset before the lookup, so a missing profile leaves
                                            // null rather than an earlier user's id.
                                            user_id = null;
                                            if (user != null) {
                                                user_id = user.getId();
                                                TalsaRenLogUtil.i(TAG,
                                                        "user_id:" + user_id);
                                                // Feed dialog parameters: a fixed name string, the
                                                // caller's text as the description, and imageLink
                                                // used both as the shared link and as the preview
                                                // picture.
                                                Bundle params = new Bundle();
                                                params.putString("name",
                                                        "shushan");
                                                params.putString("description",
                                                        text);
                                                params.putString("link",
                                                        imageLink);
                                                params.putString("picture",
                                                        imageLink);

                                                // The dialog takes the SDK's active session, which
                                                // openActiveSession has just opened, plus the
                                                // parameters above.
                                                WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(
                                                        context, Session
                                                                .getActiveSession(),
                                                        params)).build();
                                                feedDialog
                                                        .setOnCompleteListener(new WebDialog.OnCompleteListener() {
                                                            @Override
                                                            public void onComplete(
                                                                    Bundle values,
                                                                    FacebookException error) {
                                                                // How the outcome maps: no error plus a post_id
                                                                // means the post was made (0). No error without a
                                                                // post_id, a cancellation exception, or any other
                                                                // error each give -1, and only the last of these
                                                                // carries the SDK's error text instead of the fixed
                                                                // failure text.
                                                                if (error == null) {
                                                                    final String postId = values
                                                                            .getString("post_id");
                                                                    if (postId != null) {
                                                                        fbShareListener
                                                                                .onComplete(
                                                                                        0,
                                                                                        "分享成功");
                                                                    } else {
                                                                        // User
                                                                        // clicked
                                                                        // the
                                                                        // Cancel
                                                                        // button
                                                                        fbShareListener
                                                                                .onComplete(
                                                                                        -1,
                                                                                        "分享失败");
                                                                    }
                                                                } else if (error instanceof FacebookOperationCanceledException) {
                                                                    // User
                                                                    // clicked
                                                                    // the Back
                                                                    // button
                                                                    fbShareListener
                                                                            .onComplete(
                                                                                    -1,
                                                                                    "分享失败");
                                                                } else {
                                                                    // An error
                                                                    // occurred
                                                                    fbShareListener
                                                                            .onComplete(
                                                                                    -1,
                                                                                    error.getMessage());
                                                                }

                                                            }

                                                        });
                                                // The result arrives later, through the listener
                                                // attached above, once the user submits or closes
                                                // the dialog.
                                                feedDialog.show();
                                            } else {
                                                // No profile was returned, so failure is reported
                                                // and no dialog is opened.
                                                fbShareListener.onComplete(-1,
                                                        "分享失败");
                                            }
                                        }
                                    });
                        } else {
                            TalsaRenLogUtil.i(TAG, "token is NULL");
                            if (exception != null) {
                                fbShareListener.onComplete(-1,
                                        exception.getMessage());
                            }
                        }
                    }
                });
    }

    /**
     * 
     * Facebook文章授权分享
     * 
     * @param context
     *            (activity上下文)，
     * @param text
     *            （文本内容）
     * @param imageLink
     *            （图片连接）
     * @param fbShareListener
     *            （Facebook分享回调）
     * 
     * @return fbShareListener回调返回值（code，result）， code : 0 ==>成功，result=“分享成功” ，code : -1
     *         ==>失败，code : -2/-3/-4 ==>请求异常
     * 
     */
    public static void facebookShareTextWithLink(final Context context,
            final String text, final String imageLink,
            final TalsaRen.IFacebookShareListener fbShareListener) {
        // Like the feed dialog method, this needs an Activity context and allows the login UI. The
        // session parameter is final so the nested profile callback can read its permissions.
        Session.openActiveSession((Activity) context, true,
                new Session.StatusCallback() {

                    // callback when session changes state
                    public void call(final Session session, SessionState state,
                            Exception exception) {
                        if (session != null && session.isOpened()) {
                            TalsaRenLogUtil.i(TAG, "token: received");
                            // This token is later sent as a form field in the feed post, rather
                            // than used through the SDK.
                            access_token = session.getAccessToken();
                            Request.executeMeRequestAsync(session,
                                    new Request.GraphUserCallback() {
                                        @Override
                                        public void onCompleted(GraphUser user,
                                                Response response) {
                                            // The permission check runs inside the profile
                                            // callback, after the Graph request has returned.
                                            // Without publish_stream, it asks for both entries of
                                            // permissions as publish permissions and ends this
                                            // pass. If the user grants the request, a second pass
                                            // finds publish_stream and posts. If the user
                                            // declines, there is one -1 callback and no post.
                                            if (!session.getPermissions()
                                                    .contains("publish_stream")) {
                                                Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(
                                                        (Activity) context,
                                                        permissions);
                                                newPermissionsRequest.setCallback(new Session.StatusCallback() {
                                                    public void call(Session session, SessionState state,
                                                            Exception exception) {
                                                        // This checks the session handed to the permission
                                                        // callback, not the one from the outer callback.
                                                        if (session.getPermissions().contains("publish_stream")) {
                                                            // The method is re-entered with the same arguments,
                                                            // so posting happens on a fresh pass through session
                                                            // opening, profile lookup and this same check.
                                                            facebookShareTextWithLink(context, text, imageLink, fbShareListener);
                                                        } else {
                                                            fbShareListener.onComplete(-1, "分享失败");
                                                        }
                                                    }
                                                });
                                                session.requestNewPublishPermissions(newPermissionsRequest);
                                                // Returning here stops the first pass from posting
                                                // before the permission result is known; any post is
                                                // left to the re-entered call.
                                                return;
                                            }
                                            TalsaRenLogUtil.i(TAG, "user:"
                                                    + user);
                                            TalsaRenLogUtil.i(TAG, "response:"
                                                    + response);
                                            user_id = null;
                                            if (user != null) {
                                                user_id = user.getId();
                                                TalsaRenLogUtil.i(TAG,
                                                        "user_id:" + user_id);

                                                // Form fields for the Graph feed post: method=post,
                                                // the caller's text as message, imageLink as link,
                                                // and the session token as access_token. They are
                                                // sent to the user's own feed path, which is built
                                                // from user_id.
                                                Bundle params = new Bundle();
                                                params.putString("method",
                                                        "post");
                                                params.putString("message",
                                                        text);
                                                params.putString("link",
                                                        imageLink);
                                                params.putString(
                                                        "access_token",
                                                        access_token);

                                                // URL
                                                String url = "https://graph.facebook.com/"
                                                        + user_id + "/feed";

                                                // Sent through the game's request helper, not the
                                                // SDK. Failure codes here are -2 for a malformed
                                                // URL, -3 for I/O and -4 for a missing resource.
                                                // This differs from the mapping FaceBook_autoRegist
                                                // uses for the same exceptions, so each method's
                                                // codes must be read on their own terms.
                                                TalsaRen.asyncRequestWithoutTicket(
                                                        url,
                                                        params,
                                                        "POST",
                                                        new TalsaRen.IRequestWithoutTicketListener() {
                                                            @Override
                                                            public void onMalformedURLException(
                                                                    MalformedURLException ex) {
                                                                fbShareListener
                                                                        .onComplete(
                                                                                -2,
                                                                                ex.getMessage());
                                                                ex.printStackTrace();
                                                            }

                                                            @Override
                                                            public void onIOException(
                                                                    IOException ex) {
                                                                fbShareListener
                                                                        .onComplete(
                                                                                -3,
                                                                                ex.getMessage());
                                                                ex.printStackTrace();
                                                            }

                                                            @Override
                                                            public void onFileNotFoundException(
                                                                    FileNotFoundException ex) {
                                                                fbShareListener
                                                                        .onComplete(
                                                                                -4,
                                                                                ex.getMessage());
                                                                ex.printStackTrace();
                                                            }

                                                            @Override
                                                            public void onComplete(
                                                                    String response) {
                                                                Log.i(TAG,
                                                                        "response = "
                                                                                + response);
                                                                try {
                                                                    // Success needs a JSON object with a non-empty id
                                                                    // field. org.json's getString throws JSONException
                                                                    // when id is absent, so a reply without id, or a
                                                                    // body that is not JSON, lands in the catch and
                                                                    // reports -1 with the parser's message. An id that
                                                                    // is present but empty reports -1 with the fixed
                                                                    // failure text.
                                                                    JSONObject jsonObject = new JSONObject(
                                                                            response);
                                                                    String id = jsonObject
                                                                            .getString("id");

                                                                    if (id != null
                                                                            && !"".equals(id)) {
                                                                        fbShareListener
                                                                                .onComplete(
                                                                                        0,
                                                                                        "分享成功");
                                                                    } else {
                                                                        fbShareListener
                                                                                .onComplete(
                                                                                        -1,
                                                                                        "分享失败");
                                                                    }

                                                                } catch (JSONException e) {
                                                                    fbShareListener
                                                                            .onComplete(
                                                                                    -1,
                                                                                    e.getMessage());
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        });
                                            } else {
                                                // No Graph profile means no user id for the feed
                                                // path, so the share fails with -1 and nothing is
                                                // posted.
                                                fbShareListener.onComplete(-1,
                                                        "分享失败");
                                            }
                                        }
                                    });
                        } else {
                            // As in the other methods, a state that is not open and has no
                            // exception ends without any callback.
                            TalsaRenLogUtil.i(TAG, "token is NULL");
                            if (exception != null) {
                                fbShareListener.onComplete(-1,
                                        exception.getMessage());
                            }
                        }
                    }
                });
    }

    /**
     * Facebook分享，结果以Toast提示
     * 
     * @param context
     *            (activity上下文)，
     * @param text
     *            （文本内容）
     * @param fb_shareListener
     *            （Facebook分享回调，未使用）
     * 
     */
    @SuppressWarnings("deprecation")
    public static void facebook_share(final Context context,
            final String text, final TalsaRen.IFacebookShareListener fb_shareListener) {
        // Unlike the two methods above, the outcome appears only as toasts through
        // TalsaRenMyToast. fb_shareListener is not called on any path, so a caller waiting on it
        // gets nothing back. The context must still be an Activity.
        Session.openActiveSession((Activity) context, true,
                new Session.StatusCallback() {

                    // callback when session changes state
                    public void call(Session session, SessionState state,
                            Exception exception) {
                        if (session != null && session.isOpened()) {
                            TalsaRenLogUtil.i(TAG, "token: received");
                            access_token = session.getAccessToken();
                            Request.executeMeRequestAsync(session,
                                    new Request.GraphUserCallback() {
                                        @Override
                                        public void onCompleted(GraphUser user,
                                                Response response) {
                                            TalsaRenLogUtil.i(TAG, "user:"
                                                    + user);
                                            user_id = null;
                                            if (user != null) {
                                                user_id = user.getId();
                                                TalsaRenLogUtil.i(TAG,
                                                        "user_id:" + user_id);
                                                // Builds a status update request on the active
                                                // session with the caller's text and two null
                                                // arguments. Nothing is sent until executeAsync
                                                // below.
                                                Request request = Request
                                                        .newStatusUpdateRequest(
                                                                Session.getActiveSession(),
                                                                text, null,
                                                                null,
                                                                new Request.Callback() {

                                                                    @Override
                                                                    public void onCompleted(
                                                                            Response response) {
                                                                        TalsaRenLogUtil
                                                                                .i(TAG,
                                                                                        "publish :"
                                                                                                + response);
                                                                        try {
                                                                            // The HTTP status of the underlying connection
                                                                            // decides the outcome. Any exception here or below,
                                                                            // such as a null connection, is caught and passed to
                                                                            // the exception handler, and then no toast appears.
                                                                            int ResponseCode = response
                                                                                    .getConnection()
                                                                                    .getResponseCode();
                                                                            TalsaRenLogUtil
                                                                                    .i(TAG,
                                                                                            ResponseCode);
                                                                            // Status 200 shows the notice NOTICE_LANAGE_7. Any
                                                                            // other status, for example 403, shows whatever
                                                                            // message text response.getError() carries.
                                                                            if (ResponseCode == HttpURLConnection.HTTP_OK) {
                                                                                TalsaRenMyToast
                                                                                        .showMessage(
                                                                                                context,
                                                                                                TalsaRen.NOTICE_LANAGE_7);
                                                                            } else {
                                                                                // If getError() returns null here, the resulting
                                                                                // NullPointerException falls into the catch below
                                                                                // and the user sees no toast.
                                                                                String errorMessage = response
                                                                                        .getError()
                                                                                        .getErrorMessage();
                                                                                TalsaRenLogUtil
                                                                                        .i(TAG,
                                                                                                errorMessage);
                                                                                TalsaRenMyToast
                                                                                        .showMessage(
                                                                                                context,
                                                                                                errorMessage);
                                                                            }
                                                                        } catch (Exception e) {
                                                                            TalsaRenExceptionUtil
                                                                                    .handle(e);
                                                                        }
                                                                    }
                                                                });
                                                // Sends the request off the calling thread; the
                                                // callback above handles the reply.
                                                request.executeAsync();

                                            } else {
                                                // No profile was returned, so NOTICE_LANAGE_12 is
                                                // shown and no update is posted.
                                                TalsaRenMyToast.showMessage(
                                                        context,
                                                        TalsaRen.NOTICE_LANAGE_12);
                                            }
                                        }
                                    });
                        } else {
                            TalsaRenLogUtil.i(TAG, "token is NULL");
                            if (exception != null) {
                                TalsaRenMyToast.showMessage(context,
                                        exception.getMessage());
                            }
                        }
                    }
                });
    }

    /**
     * Returns true only when an active session exists and its granted permissions include
     * publish_actions. With no active session it returns false rather than throwing.
     */
    @SuppressWarnings("unused")
    private static boolean hasPublishPermission() {
        Session session = Session.getActiveSession();
        if (session != null && session.getPermissions().contains(PERMISSION)) {
            return true;
        }
        return false;
    }

}
