/*
 * Lets the user pick one gallery photo, lay a tiled text or image watermark over it, and export
 * the shown result as a JPEG in exchange for coins. onActivityResult decodes the chosen file into
 * photoBitmap. The text watcher and the list click listener each rebuild a watermark from that
 * plain bitmap and put it on ivPhoto, so a new watermark replaces the last one instead of
 * stacking. Export reads back whatever ivPhoto shows and takes 10 coins kept in SpUtils under
 * "tagCoin". It then posts an EventBus event to handleEvent, which redraws the count.
 */
package com.lanravio.service.watermark.home;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanravio.common.utils.SpUtils;
import com.lanravio.common.utils.ToastUtils;
import com.lanravio.service.base.activity.BaseActivity;
import com.lanravio.service.utils.DialogUtils;
import com.lanravio.service.utils.ImageEngineUtils;
import com.lanravio.service.utils.ThreadHelper;
import com.lanravio.service.watermark.store.TagStoreActivity;
import com.lanravio.service.review.ReviewVipActivity;
import com.lanravio.service.widget.NumberAnimTextView;
import com.insight.ai.follow.analyzer.follower.app.R;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.watermark.androidwm_light.Watermark;
import com.watermark.androidwm_light.WatermarkBuilder;
import com.watermark.androidwm_light.bean.WatermarkImage;
import com.watermark.androidwm_light.bean.WatermarkText;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class HomeActivity extends BaseActivity {
    @BindView(R.id.u1)
    RelativeLayout coinWrapper;
    @BindView(R.id.rf)
    ImageView ivVip;
    @BindView(R.id.a9c)
    NumberAnimTextView tvCoinNum;
    @BindView(R.id.jy)
    EditText edtWaterMark;
    @BindView(R.id.q8)
    ImageView ivPhoto;
    @BindView(R.id.a21)
    RecyclerView rvWaterMark;
    @BindView(R.id.e2)
    Button btnExport;
    @BindView(com.luck.picture.lib.R.id.back)
    ImageView back;

    /**
     * Starts empty so the adapter can be built in initView; loadWaterImages later swaps in a fresh
     * list and hands it to the adapter with setItems.
     */
    private List<WaterImageAdapter.WaterImageItem> waterImages = new ArrayList<>();
    private WaterImageAdapter waterImageAdapter;

    /**
     * Null until a photo is picked, and the text, image and export paths each check it first;
     * nothing draws onto it, so every watermark starts from the plain photo.
     */
    private Bitmap photoBitmap;// 图片的二进制数据（未加水印）

    /**
     * inSampleSize 2 makes the decoder keep every second pixel in each direction, so a 4000x3000
     * photo becomes a 2000x1500 bitmap using a quarter of the memory.
     */
    private BitmapFactory.Options createBitmapOptions(int sampleSize) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        options.inSampleSize = sampleSize;
        return options;
    }

    /**
     * Rebuilt on every resume so a VIP change made in ReviewVipActivity shows on return. The third
     * argument is true for Shoes and Travel only while "tagIsVIP" is false. Needs
     * waterImageAdapter, which initView creates in onCreate before the first onResume.
     */
    private void loadWaterImages() {
        boolean isVip = (boolean) SpUtils.get(this, "tagIsVIP", false);

        waterImages = new ArrayList<>();
        waterImages.add(new WaterImageAdapter.WaterImageItem(R.mipmap.bv, "Picture", false));
        waterImages.add(new WaterImageAdapter.WaterImageItem(R.mipmap.bu, "Photograph", false));
        waterImages.add(new WaterImageAdapter.WaterImageItem(R.mipmap.aa, "Food", false));
        waterImages.add(new WaterImageAdapter.WaterImageItem(R.mipmap.c5, "Shoes", !isVip));
        waterImages.add(new WaterImageAdapter.WaterImageItem(R.mipmap.ca, "Travel", !isVip));
        waterImageAdapter.setItems(waterImages);
    }

    /**
     * Dereferences the bound views and creates the adapter that loadWaterImages needs, so it must
     * run after ButterKnife.bind and before the first onResume.
     */
    private void initView() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 水印装配器
        waterImageAdapter = new WaterImageAdapter(this, waterImages);
        // 文字输入监听
        edtWaterMark.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Typing before a photo is chosen only shows a toast; the typed text stays in the
                // field and is not applied later.
                if (photoBitmap == null) {
                    ToastUtils.show("Please choose a photo firstly!");
                    return;
                }
                // When the field becomes empty nothing is redrawn, so the last watermark stays on
                // ivPhoto until another edit replaces it.
                if (!TextUtils.isEmpty(edtWaterMark.getText().toString())) {
                    //创建文字水印
                    final WatermarkText textWatermark = new WatermarkText(edtWaterMark.getText().toString());
                    //文字水印在图片上的位置
                    textWatermark.setPositionX(0.5);
                    textWatermark.setPositionY(0.5);
                    //水印文字颜色
                    textWatermark.setTextColor(Color.WHITE);
                    //设置水印文字阴影
                    textWatermark.setTextShadow(0.1f, 5, 5, Color.BLUE);
                    //水印文字透明度
                    textWatermark.setTextAlpha(150);
                    //水印文字旋转角度
                    textWatermark.setRotation(30);
                    //水印文字大小
                    textWatermark.setTextSize(20);

                    // 给图片加文字水印
                    WatermarkBuilder builder = WatermarkBuilder.create(HomeActivity.this, photoBitmap);
                    // Built from photoBitmap rather than from ivPhoto's current drawable, so this
                    // replaces any earlier text or image watermark; the build runs on the main
                    // thread on every text change.
                    builder.loadWatermarkText(textWatermark).setTileMode(true).getWatermark().setToImageView(ivPhoto);
                }
            }
        });

        // 添加背景水印
        waterImageAdapter.setOnItemClickListener(new WaterImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final WaterImageAdapter.WaterImageItem item) {
                if (photoBitmap == null) {
                    ToastUtils.show("Please choose a photo firstly!");
                    return;
                }

                // The image watermark is built on the pool thread rather than in the click
                // handler, and shown on the main thread.
                ThreadHelper.ThreadPool.runOnBackground(new Runnable() {
                    @Override
                    public void run() {
                        //创建图片水印
                        final WatermarkImage imageWatermark = new WatermarkImage(HomeActivity.this, item.imageResId);
                        // 给图片加背景水印
                        WatermarkBuilder builder = WatermarkBuilder.create(HomeActivity.this, photoBitmap);
                        final Watermark watermark = builder.loadWatermarkImage(imageWatermark).setTileMode(true).getWatermark();
                        ThreadHelper.ThreadPool.runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                watermark.setToImageView(ivPhoto);
                            }
                        });
                    }
                });
            }
        });
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.oy));
        rvWaterMark.addItemDecoration(dividerItemDecoration);
        rvWaterMark.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        rvWaterMark.setHasFixedSize(true);
        rvWaterMark.setAdapter(waterImageAdapter);

        coinWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this, TagStoreActivity.class);
                startActivity(intent);
            }
        });
        // The first count comes from the same "tagCoin" preference that export lowers and
        // handleEvent rereads; a missing key shows 0.
        int coin = (int) SpUtils.get(this, "tagCoin", 0);
        tvCoinNum.setText("" + coin);
        ivVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this, ReviewVipActivity.class);
                startActivity(intent);
            }
        });

        // Opens a single-image gallery picker with no camera entry and no preview; the choice
        // comes back through onActivityResult under PictureConfig.CHOOSE_REQUEST.
        ivPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ThreadHelper.ThreadPool.runOnBackground(new Runnable() {
                    @Override
                    public void run() {
                        // 进入相册，单选图片
                        PictureSelector.create(HomeActivity.this)
                                .openGallery(PictureMimeType.ofImage())
                                .imageEngine(ImageEngineUtils.createEngine())
                                .selectionMode(PictureConfig.SINGLE)
                                .isPreviewImage(false)
                                .isCamera(false)
                                .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code
                    }
                });
            }
        });

        // 导出
        btnExport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (photoBitmap == null) {
                    ToastUtils.show("Please choose a photo firstly");
                    return;
                }

                // Once the activity is closing, no dialog is shown.
                if (isFinishing()) {
                    return;
                }
                Activity context = HomeActivity.this;
                // When this activity is embedded in a parent activity, the dialog is attached to
                // that parent instead.
                if (context.getParent() != null) {
                    context = context.getParent();
                }
                DialogUtils.showConfirmDialog(context,
                        "It will take 10 coins to copy tags. Would you like to continue?",
                        "yes", new DialogUtils.ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                int coins = (int) SpUtils.get(HomeActivity.this, "tagCoin", 0);
                                // More than 10 coins are needed: with 11 the balance drops to 1
                                // and the photo is saved, while with exactly 10 the user is sent
                                // to TagStoreActivity and nothing is saved.
                                if (coins > 10) {
                                    coins -= 10;
                                    SpUtils.put(HomeActivity.this, "tagCoin", coins);
                                    // Reaches handleEvent in this activity, which rereads the
                                    // stored count and updates tvCoinNum.
                                    EventBus.getDefault().post("refreshTagCoins");//刷新金币数目
                                    ToastUtils.show("success!");

                                    // 保存图片
                                    saveBitmap(((BitmapDrawable) ivPhoto.getDrawable()).getBitmap());
                                } else {
                                    Intent intent = new Intent(HomeActivity.this, TagStoreActivity.class);
                                    startActivity(intent);
                                }
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
            }
        });
    }

    /**
     * 保存图片
     *
     * @return -1:保存失败，0：没有存储权限，2：保存成功
     */
    public int saveBitmap(Bitmap bitmap) {
        // Above API level 21, write access is checked at run time; when it is missing, both
        // storage permissions are requested and 0 is returned with nothing written, and nothing
        // here repeats the save after a grant.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, 0);
                return 0;
            }
        }

        File filePic;
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Files go into an "erweima16" folder at the root of external storage, created on first
        // use.
        File file = new File(path, "erweima16");
        if (!file.exists()) {
            file.mkdirs();
        }

        // 时间作为文件名
        long timeNow = System.currentTimeMillis();
        // The name has one-second resolution, so two saves within the same second get the same
        // name and the later one replaces the earlier file.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
        String fileName = df.format(new Date(timeNow)) + ".jpg";
        filePic = new File(file, fileName);

        FileOutputStream fos = null;
        try {
            // 写入文件
            fos = new FileOutputStream(filePic);
            // Quality 100 is the highest JPEG setting; flush pushes buffered bytes out before the
            // media scanner is told about the file.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            // 通知相册更新
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(filePic)));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return -1;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // 2 means the file was written and the scan broadcast was sent.
        return 2;
    }

    @Subscribe
    public void handleEvent(String event) {
        // Other string events posted on the default bus are ignored.
        if ("refreshTagCoins".equals(event)) {// 刷新金币数目
            int coin = (int) SpUtils.get(this, "tagCoin", 0);
            tvCoinNum.setText("" + coin);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or another request code leaves the current photo and preview
        // unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                // 图片选择结果回调
                final List<LocalMedia> medias = PictureSelector.obtainMultipleResult(data);
                // An empty result also keeps the previous photo; only the first entry is used
                // because the picker is single-select.
                if (medias.size() > 0) {
                    ivPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // The preview is shown at once from the file, and photoBitmap is decoded from
                    // it at once, so no later edit or export uses the previous photo.
                    ivPhoto.setImageURI(Uri.fromFile(new File(medias.get(0).getRealPath())));

                    // Decoded at half width and height, so watermarked previews and exports have
                    // that reduced size; if the file cannot be decoded, decodeFile returns null
                    // and the "choose a photo" toasts come back.
                    photoBitmap = BitmapFactory.decodeFile(medias.get(0).getRealPath(), createBitmapOptions(2));
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ap);
        // Binding must come before initView, which uses the bound views; the register here pairs
        // with the unregister in onDestroy.
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        // Removes this activity from the bus before teardown, so coin events no longer reach it.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        //获取水印图片
        loadWaterImages();
        super.onResume();
    }
}
