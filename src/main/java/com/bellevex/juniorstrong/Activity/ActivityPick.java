/*
 * Gets one image for the caller, from either the camera or the gallery, as chosen by the "type"
 * extra. After a successful pick it usually returns the image Uri with RESULT_OK. When
 * "isCampusUpload" is true, it instead compresses the image to JPEG and posts it with the hashed
 * token and the "school" extra to the path in "upload_url". It then returns the server's url under
 * result code 123. A cancel, a failed upload or a non-200 reply finishes without setting a result,
 * so the caller sees the default cancel code.
 */
package com.bellevex.juniorstrong.Activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.bellevex.juniorstrong.Utils.MD5Utils;
import com.bellevex.juniorstrong.Utils.ToastUtil;
import com.bellevex.juniorstrong.bean.UserInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从相册选取（pick）或拍摄（take）一张图片，返回其 Uri；校园头像（isCampusUpload）则上传到 upload_url，以 123 返回 url
 */
public class ActivityPick extends Activity {

    /**
     * These are the request codes for startActivityForResult; onActivityResult checks for
     * TAKE_PHOTO to choose takeUri over the returned Intent.
     */
    private static final int PICK_PHOTO = 1;
    private static final int TAKE_PHOTO = 2;
    /**
     * This is the Uri of the empty MediaStore row made before the camera starts. The camera writes
     * the photo there, so it is the result for TAKE_PHOTO.
     */
    private Uri takeUri;
    /**
     * Taken once when the screen is created; its token is read only when an upload is built.
     */
    private UserInfo userInfo = UserInfo.sharedUserInfo();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ("take".equals(getIntent().getStringExtra("type"))) {
            // An empty ContentValues inserts a new image row and returns its Uri, which
            // EXTRA_OUTPUT tells the camera to fill.
            takeUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, takeUri);
            startActivityForResult(intent, TAKE_PHOTO);
        } else {
            // Any type other than "take", including no extra at all, opens the gallery picker.
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_PHOTO);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or capture ends this screen at once and leaves the caller with
        // RESULT_CANCELED.
        if (resultCode != RESULT_OK) {
            finish();
            return;
        }
        // With EXTRA_OUTPUT set, the photo is in takeUri, which is used for TAKE_PHOTO; the
        // gallery returns its choice in data.
        Uri uri = requestCode == TAKE_PHOTO ? takeUri : data.getData();
        if (getIntent().getBooleanExtra("isCampusUpload", false)) {
            upPic(uri);
        } else {
            setResult(RESULT_OK, new Intent().setData(uri));
            finish();
        }
    }

    private void upPic(Uri uri) {
        Bitmap photo;
        try {
            photo = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
        } catch (FileNotFoundException e) {
            ToastUtil.shortToast(getApplicationContext(), "上传失败请重试");
            finish();
            return;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Re-encodes the image as JPEG at quality 75, so the uploaded bytes do not depend on the
        // source format.
        photo.compress(Bitmap.CompressFormat.JPEG, 75, baos);
        RequestParams params = new RequestParams();
        params.addBodyParameter("image", new ByteArrayInputStream(baos.toByteArray()), baos.size());
        // The token is sent as the MD5 of the stored token with a fixed suffix appended.
        params.addBodyParameter("token", MD5Utils.getMD5(userInfo.getToken() + "TOKEN_SALT_PLACEHOLDER"));
        params.addBodyParameter("sch_id", getIntent().getStringExtra("school"));
        HttpUtils http = new HttpUtils();
        // The request path is the fixed base with the caller's upload_url extra appended.
        http.send(HttpRequest.HttpMethod.POST,
                "https://www.app-server.example/index.php/port" + getIntent().getStringExtra("upload_url"),
                params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo.result);
                            if (jsonObject.getInt("code") == 200) {
                                // Code 200 returns the uploaded image's url under result code 123,
                                // not RESULT_OK, so callers must test for 123.
                                setResult(123, new Intent().putExtra("url", jsonObject.getJSONObject("data").getString("url")));
                            } else {
                                ToastUtil.shortToast(getApplicationContext(), jsonObject.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // finish() runs whether the server accepted, rejected or sent unparsable
                        // JSON; only code 200 sets a result.
                        finish();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // A network failure shows the library's message and closes with no result
                        // set.
                        ToastUtil.makeToast(getApplicationContext(), msg);
                        finish();
                    }
                });
    }
}
