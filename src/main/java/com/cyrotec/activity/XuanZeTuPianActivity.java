/*
 * Offers two ways to get an image, XiangCeActivity1 or the system camera, and passes the outcome
 * back to whichever activity started it with result code 10. The caller's isSigle extra steers
 * both paths: with 0 a file path comes back under "imagePath", and with 1 image bytes come back
 * under "bitmap". A camera photo taken with isSigle 1 is first handed to ClipImageActivity, whose
 * reply supplies those bytes. The path field carries the camera file from onClick to
 * onActivityResult.
 */
package com.cyrotec.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrotec.R;
import com.cyrotec.utils.FileUtils;
import com.cyrotec.utils.StringUtils;
import com.cyrotec.xiangceutil.ClipImageActivity;
import com.cyrotec.xiangceutil.XiangCeActivity1;

import java.io.File;
import java.io.IOException;

/**
 * @description 选择图片（相册或者拍照）（单张或多张）1:单张，需要裁切 0：多张，不需要
 */
public class XuanZeTuPianActivity extends Activity implements View.OnClickListener {

    private TextView tv_xiangce;
    private TextView tv_xiangji;
    private TextView tv_cancel;
    private LinearLayout dialogLayout;
    private Context context;

    /**
     * Holds the camera output file path. It is set just before the camera starts and read in
     * onActivityResult, because the capture result is taken from this file. It is kept in the
     * saved state, so a screen recreated while the camera is shown still finds the photo.
     */
    private String path;

    public static final String IMAGE_UNSPECIFIED = "image/*";
    /**
     * Request codes; XiangCeActivity1 uses the literal 1, and all three must differ because
     * onActivityResult tells replies apart only by request code.
     */
    public static final int PHOTOHRAPH = 2;
    public static final int CROPPHOTO = 4;

    private FileUtils fileUtils;
    /**
     * Copied in init from the launching Intent's "isSigle" extra, 0 when absent; onActivityResult
     * has branches only for 0 and 1.
     */
    private int isSigle = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_xuanze_tupian);
        if (savedInstanceState != null) {
            path = savedInstanceState.getString("path");
        }

        CyroTecApplication.getInstance().addActivity(this);
        init();
        initView();
    }

    private void init() {
        fileUtils = new FileUtils();
        isSigle = getIntent().getIntExtra("isSigle", 0);
    }

    private void initView() {
        dialogLayout = (LinearLayout) findViewById(R.id.dialog_layout);
        tv_xiangce = (TextView) findViewById(R.id.tv_xiangce);
        tv_xiangji = (TextView) findViewById(R.id.tv_xiangji);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        // dialogLayout's id matches no case in onClick, so its clicks fall through to default and
        // do nothing.
        dialogLayout.setOnClickListener(this);
        tv_xiangce.setOnClickListener(this);
        tv_xiangji.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_xiangce:// 相册
                // isSigle is forwarded to XiangCeActivity1; its reply is read under request code
                // 1.
                Intent albumIntent = new Intent(this, XiangCeActivity1.class);
                albumIntent.putExtra("isSigle", isSigle);
                startActivityForResult(albumIntent, 1);
                break;
            case R.id.tv_xiangji:// 相机

                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    // Named after System.currentTimeMillis(); an existing file of that name is
                    // reused without createNewFile.
                    File file = new File(fileUtils.getPhotoDir(), System.currentTimeMillis() + ".jpg");
                    if (!file.exists()) {
                        try {
                            file.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                            // This break exits the switch, so when the file can't be created the
                            // camera is not launched and path keeps its earlier value.
                            break;
                        }
                    }

                    path = file.getPath();
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // EXTRA_OUTPUT asks the camera app to write the full image into this file
                    // rather than returning it in the result Intent.
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                    startActivityForResult(cameraIntent, PHOTOHRAPH);

                } else {
                    Toast.makeText(context, "没装SD卡", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.tv_cancel:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled album, camera or crop step closes this screen without setting a result.
        if (resultCode == RESULT_CANCELED) {
            finish();
        } else {
            // With isSigle 0 the camera file path goes straight back to the caller; with 1 it is
            // sent to ClipImageActivity, whose reply returns here under CROPPHOTO.
            if (requestCode == PHOTOHRAPH) {
                if (path != null) {
                    if (isSigle == 0) {
                        // The launch Intent is reused as the result, so the caller also gets back
                        // the extras it sent, such as isSigle.
                        Intent intent = getIntent();
                        intent.putExtra("imagePath", path);
                        setResult(10, intent);
                        finish();
                    } else if (isSigle == 1) {

                        try {
                            Intent intentBc = new Intent(this, ClipImageActivity.class);
                            // ClipImageActivity is given the file path under the key "bitmap"; its
                            // reply uses the same key for a byte array.
                            intentBc.putExtra("bitmap", path);
                            startActivityForResult(intentBc, CROPPHOTO);
                        } catch (Exception e) {
                            e.printStackTrace();
                            finish();
                        }
                    }
                } else {
                    finish();
                }
            }
            // The crop and album replies below are read only when an Intent came back; the camera
            // branch above works from path instead.
            if (data != null) {
                if (requestCode == CROPPHOTO) {
                    // When no bytes come back the screen finishes without setResult, so the caller
                    // receives RESULT_CANCELED.
                    byte[] datas = data.getByteArrayExtra("bitmap");
                    if (datas != null) {
                        Intent intent = getIntent();
                        intent.putExtra("bitmap", datas);
                        setResult(10, intent);
                        finish();
                    } else {
                        finish();
                    }
                }
                // A reply from XiangCeActivity1 is used only with result code 10; other non-cancel
                // codes are ignored here.
                if (requestCode == 1 && resultCode == 10) {
                    if (isSigle == 0) {
                        String imagePath = data.getStringExtra("imagePath");

                        if (!StringUtils.isEmpty(imagePath)) {
                            Intent intent = getIntent();
                            intent.putExtra("imagePath", imagePath);
                            setResult(10, intent);
                            finish();
                        } else {
                            finish();
                        }

                    } else if (isSigle == 1) {
                        byte[] bitmap = data.getByteArrayExtra("bitmap");
                        if (bitmap != null) {
                            Intent intent = getIntent();
                            intent.putExtra("bitmap", bitmap);
                            setResult(10, intent);
                            finish();
                        } else {
                            finish();
                        }
                    }
                }

            }

        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("path", path);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CyroTecApplication.getInstance().removeActivity(this);
        System.gc();
    }
}
