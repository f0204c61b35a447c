/*
 * Shows a company's detail screen for the company id passed in the launching intent, fetches its
 * name and logo from the server and opens the related company screens. getComInfo posts a request
 * onto a background HandlerThread created in initData. Its JSON callback stores the fields in
 * comInfo and signals the main-thread handler, which fills in the name and loads the logo. Tapping
 * the logo starts a chain of activity results: pick an image, crop it into a fixed file, then
 * decode that file, show it and upload it through upPic and uploadMethod. Both requests send the
 * cid and an MD5 digest of the user's token joined with a fixed suffix.
 */
package com.bellevex.juniorstrong.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bellevex.juniorstrong.R;
import com.bellevex.juniorstrong.Utils.ImageLoaderUtils;
import com.bellevex.juniorstrong.Utils.MD5Utils;
import com.bellevex.juniorstrong.Utils.ToastUtil;
import com.bellevex.juniorstrong.bean.UserInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCompanyDetailActivity extends Activity {
    /**
     * These four values tell the main-thread message and the three startActivityForResult requests
     * apart; onActivityResult matches on the request codes alone, so the three request codes must
     * stay distinct.
     */
    private final int FINISH_GET_COMINFO = 1;
    private final int SET_INFO_REQ_CODE = 2;
    private final int PICK_PHOTO_REQ_CODE = 3;
    public static final int PHOTORESOULT = 4;

    /**
     * Read from the launching intent's "cid" extra, then forwarded to every child screen and sent
     * with both server requests.
     */
    private String cid;
    /**
     * Holds name, logo and about, in that order, written by the network callback just before
     * FINISH_GET_COMINFO is sent; the handler reads only indexes 0 and 1.
     */
    private String[] comInfo;

    private Context context;

    //线程
    private HandlerThread handlerThread;
    /**
     * Bound to handlerThread's looper, so the runnable posted by getComInfo runs off the main
     * thread.
     */
    private Handler myHandler;
    private Runnable runnable1;

    private LinearLayout mBack;//标题栏返回按钮

    private TextView comNameTv;
    private TextView sendPriceBtn;//发福利
    private ImageView iv_idcard_image;//公司logo

    private Bitmap photoBmp;//logo图
    /**
     * Target file of the crop, set in startPhotoZoom and read back when the PHOTORESOULT result
     * arrives.
     */
    private Uri uritempFile;

    private UserInfo userInfo = UserInfo.sharedUserInfo();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_company_detail);
        // initData must run first: it sets context and cid, which the click listeners capture, and
        // creates myHandler, which getComInfo posts to.
        initData();
        initViews();
        getComInfo();
    }

    private void initData() {
        context = this;
        cid = getIntent().getStringExtra("cid");
        //创建handlerThread
        handlerThread = new HandlerThread("SUBSTITUTE");
        //开启线程
        handlerThread.start();
        myHandler = new Handler(handlerThread.getLooper());
    }

    private void initViews() {
        //标题栏返回
        mBack = (LinearLayout) findViewById(R.id.ll_title_left);
        mBack.setVisibility(View.VISIBLE);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //公司名
        comNameTv = (TextView) findViewById(R.id.comNameTv);
        //发福利按钮
        sendPriceBtn = (TextView) findViewById(R.id.sendPriceBtn);
        //公司logo
        iv_idcard_image = (ImageView) findViewById(R.id.iv_idcard_image);
        iv_idcard_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "NO_CROP" asks the picker for the uncropped image, since this activity runs its
                // own square crop in startPhotoZoom.
                Intent intent = new Intent(context, ActivityPick.class);
                intent.putExtra("type", "pick");
                intent.putExtra("way", "NO_CROP");
                startActivityForResult(intent, PICK_PHOTO_REQ_CODE);
            }
        });
        //发福利
        sendPriceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MyCompanyCreatePriActivity.class);
                intent.putExtra("cid", cid);
                startActivity(intent);
            }
        });
        //我的红包
        findViewById(R.id.myGift).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MyCompanyCreatedPriActivity.class);
                intent.putExtra("cid", cid);
                startActivity(intent);
            }
        });
        //礼品购买
        findViewById(R.id.giftMarcket).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MyCompanyGiftGoodsActivity.class);
                intent.putExtra("cid", cid);
                startActivity(intent);
            }
        });
        //公司信息
        findViewById(R.id.setInfoArea).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MyCompanySetInfoActivity.class);
                intent.putExtra("cid", cid);
                // Started for a result so that a RESULT_OK return refetches the company info in
                // onActivityResult.
                startActivityForResult(intent, SET_INFO_REQ_CODE);
            }
        });
        //编辑视频
        findViewById(R.id.btn_title_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MyCompanyEditVideoListActivity.class);
                intent.putExtra("cid", cid);
                startActivity(intent);
            }
        });
        //礼品仓库
        findViewById(R.id.giftStoreArea).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MyCompanyGiftStoreActivity.class);
                intent.putExtra("cid", cid);
                startActivity(intent);
            }
        });
    }

    /**
     * Created without a looper argument, so it binds to the thread that constructs the activity,
     * the main thread, and the view updates below run on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FINISH_GET_COMINFO:
                    comNameTv.setText(comInfo[0]);
                    // comInfo[1] is passed as the image URI; ImageLoader loads it and applies the
                    // shared person-head display options.
                    ImageLoader.getInstance().displayImage(comInfo[1], iv_idcard_image, ImageLoaderUtils.showPicOptionsPersonHead);
                    break;
            }
        }
    };

    private void getComInfo() {
        runnable1 = new Runnable() {
            @Override
            public void run() {
                HttpUtils http = new HttpUtils();
                // Timeout of 8000 ms; a cache expiry of 0 means a refetch after editing the
                // company info gets a new response instead of a cached one.
                http.configTimeout(8000);
                http.configRequestThreadPoolSize(10);
                http.configCurrentHttpCacheExpiry(0);
                http.configResponseTextCharset("UTF-8");
                http.send(HttpRequest.HttpMethod.GET,
                        "https://www.app-server.example/index.php/port/mycompany/companyInfo",
                        makeParams(),
                        new RequestCallBack<String>() {//请求结束后回调
                            @Override
                            public void onFailure(HttpException error, String message) {
                            }

                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                try {
                                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                                    // Only code 200 updates the screen; any other code, or a
                                    // missing key raising JSONException, leaves the views as they
                                    // were.
                                    if (jsonObject.getInt("code") == 200) {
                                        JSONObject object = jsonObject.getJSONObject("data");
                                        String name = object.getString("name");
                                        String logo = object.getString("logo");
                                        String about = object.getString("about");
                                        comInfo = new String[]{name, logo, about};
                                        handler.sendEmptyMessage(FINISH_GET_COMINFO);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            }
        };
        // Each call builds a new runnable, replaces runnable1 and queues the request on the
        // background thread.
        myHandler.post(runnable1);
    }

    private RequestParams makeParams() {
        RequestParams params = new RequestParams();
        // The token goes out as the MD5 digest of the user's token followed by a fixed suffix, as
        // a query-string parameter next to cid.
        params.addQueryStringParameter("token", MD5Utils.getMD5(userInfo.getToken() + "TOKEN_SALT_PLACEHOLDER"));
        params.addQueryStringParameter("cid", cid);
        return params;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Besides refetching, RESULT_OK is passed on so whoever started this screen knows the
        // company changed.
        if (requestCode == SET_INFO_REQ_CODE && resultCode == RESULT_OK) {
            getComInfo();
            setResult(RESULT_OK);
        }
        if (requestCode == PICK_PHOTO_REQ_CODE && resultCode == RESULT_OK) {
            // The picker returns the image as the intent's data URI; when it is null no crop
            // starts and nothing else happens.
            Uri mImageCaptureUri = data.getData();
            photoBmp = null;
            if (mImageCaptureUri != null) {
                this.startPhotoZoom(mImageCaptureUri);
            }
        }
        if (requestCode == PHOTORESOULT && resultCode == RESULT_OK) {
            try {
                // The crop wrote its output to uritempFile rather than into the result intent, so
                // the image is read from that file; a missing file is only printed.
                Bitmap photo = BitmapFactory.decodeStream(getContentResolver().openInputStream(uritempFile));
                // A null decode means the file held no readable image, so the user sees a retry
                // toast and nothing is uploaded.
                if (photo == null) {
                    ToastUtil.shortToast(getApplicationContext(), "上传失败请重试");
                    return;
                }
                iv_idcard_image.setImageBitmap(photo);
                // The image is shown at once, before the upload finishes.
                upPic(photo);
                setResult(RESULT_OK);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    public void startPhotoZoom(Uri uri) {
        // Implicit crop request handled by whatever installed app answers this action; its result
        // comes back under PHOTORESOULT.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 100);
        intent.putExtra("outputY", 100);
        // A fixed file name on the external storage root, so each crop overwrites the previous
        // head.jpg.
        uritempFile = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath() + "/" + "head.jpg");
        intent.putExtra("output", uritempFile);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, PHOTORESOULT);
    }

    public void upPic(Bitmap photo) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG at quality 75 into memory; for a byte-array stream available() returns the
        // remaining byte count, so a 4,000-byte JPEG gives ioSize 4000 as the part length.
        photo.compress(Bitmap.CompressFormat.JPEG, 75, baos);
        InputStream sbs = new ByteArrayInputStream(baos.toByteArray());
        int ioSize = 0;
        try {
            ioSize = sbs.available();
        } catch (Exception e) {
            ToastUtil.shortToast(getApplicationContext(), "上传失败请重试");
        }
        RequestParams params = new RequestParams();
        // The image stream, hashed token and cid go out as body parameters of the POST below.
        params.addBodyParameter("image", sbs, ioSize);
        params.addBodyParameter("token", MD5Utils.getMD5(userInfo.getToken() + "TOKEN_SALT_PLACEHOLDER"));
        params.addBodyParameter("cid", cid);
        String uploadHost = "https://www.app-server.example/index.php/port/qiye_upload/update_profile_qiye_logo";
        uploadMethod(params, uploadHost);
    }

    public void uploadMethod(RequestParams params, String uploadHost) {
        HttpUtils http = new HttpUtils();
        // POST to the given host; success takes no action, while failure shows the library's
        // message and closes this screen.
        http.send(HttpRequest.HttpMethod.POST,
                uploadHost,
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        ToastUtil.makeToast(getApplicationContext(), msg);
                        finish();
                    }
                });
    }
}
