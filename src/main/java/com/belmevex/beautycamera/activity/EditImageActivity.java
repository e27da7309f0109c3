/*
 * Loads a photo named by the "image" extra into a GPUImageView, then lets the user apply tone
 * curve filters, eight adjustment tools and a texture blend, and save the result. Glide's callback
 * stores the bitmap in bmImage and bmResource and posts LOAD_COMPLETE so the handler builds the
 * filter strip. Each filter, adjustment preview and texture blend replaces the filter on imGpu. An
 * adjustment is kept only when imDone captures the rendered frame into bmImage and ADD_ADJUST
 * reloads it under an identity filter, so later edits stack on that result. Picking NORMAL goes
 * back to bmResource.
 */
package com.belmevex.beautycamera.activity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.signature.StringSignature;
import com.myadmob.AdMob;
import com.belmevex.beautycamera.App;
import com.belmevex.beautycamera.Contains;
import com.belmevex.beautycamera.DoubleExposureFilterBeanLightPhoto;
import com.belmevex.beautycamera.DoubleExposureFilterManagerLightPhoto;
import com.belmevex.beautycamera.DoubleExposureLayoutLightPhoto;
import com.belmevex.beautycamera.GPUImageFilterTools;
import com.belmevex.beautycamera.OpenGLBlendFilterLightPhoto;
import com.belmevex.beautycamera.R;
import com.belmevex.beautycamera.adapter.AdjustAdapter;
import com.belmevex.beautycamera.adapter.FilterAdapter;
import com.belmevex.beautycamera.adapter.TextureAdapter;
import com.belmevex.beautycamera.data.ItemFilter;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageColorBalanceFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLevelsFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.GPUImageWhiteBalanceFilter;

import org.florescu.android.rangeseekbar.RangeSeekBar;

/**
 * Acts as the listener for the filter strip, the seek bar, the texture strip and the blend layer's
 * touch callbacks, so all of them share the fields below.
 */
public class EditImageActivity extends AppCompatActivity implements FilterAdapter.OnClickItemFilter, RangeSeekBar.OnRangeSeekBarChangeListener, TextureAdapter.OnClickItemTexture, DoubleExposureLayoutLightPhoto.DoubleExposureLayoutListener {
    private TextView tvNameAdjust;
    /**
     * LIGHTEN and ORIGIN are indexes into the double exposure filter manager's list, not
     * adjustment positions.
     */
    public static final int LIGHTEN = 1;
    public static final int ORIGIN = 0;
    /**
     * Message codes for handler; they only need to differ from one another.
     */
    private static final int ADD_ADJUST = 14;
    private static final int SAVE_COMPLETE = 13;
    private static final int LOAD_COMPLETE = 12;
    /**
     * Adjustment positions: these values must match the order of listAdjust in loadAdjust, because
     * the clicked position is stored in typeFilter and switched on against them.
     */
    private static final int SHADOW = 7;
    private static final int HIGHLIGHT = 6;
    private static final int COLORTEMP = 5;
    private static final int WB = 4;
    private static final int SHARPEN = 3;
    private static final int SATURATION = 2;
    private static final int CONTRAST = 1;
    private static final int LEVELS = 0;
    private RecyclerView rvFilter;
    private RecyclerView rvTexture;
    DoubleExposureLayoutLightPhoto doubleExposureLayoutLightPhoto;
    private AdjustAdapter adjustAdapter;
    private ArrayList<ItemFilter> listAdjust;
    private ImageView imPhoto, imFilter, imAdjust,imTexture, imDone, imClose;
    private TextureAdapter textureAdapter;
    private ArrayList<String> listTexture;
    private GPUImageLevelsFilter gpuImageLevelsFilter;
    private GPUImageWhiteBalanceFilter gpuImageWhiteBalanceFilter;
    private GPUImageContrastFilter gpuImageContrastFilter;
    private GPUImageSharpenFilter gpuImageSharpenFilter;
    private GPUImageSaturationFilter gpuImageSaturationFilter;
    private GPUImageColorBalanceFilter gpuImageColorBalanceFilter;
    private GPUImageHighlightShadowFilter gpuImageHighlightShadowFilter;
    private AVLoadingIndicatorView load;
    private ImageView imBack;
    private TextView tvSave;
    private RangeSeekBar seek;
    private RecyclerView rvAdjust;
    private RelativeLayout lyImage, lySeek, lyMenuFilter;
    /**
     * lyImage's own LayoutParams object, fetched once in initView; setParamslayout mutates it in
     * place, which is why it then calls requestLayout.
     */
    private RelativeLayout.LayoutParams params;
    private GPUImageFilterTools.FilterAdjuster mFilterAdjuster;
    private String image;
    private ArrayList<ItemFilter> listFilter = new ArrayList<>();
    private int width, height;
    /**
     * The bitmap as first loaded; OnClickItemFilter restores it on NORMAL.
     */
    private Bitmap bmResource;
    /**
     * Position of the open adjustment tool, and the index into process; it stays -1 until a tool
     * is picked.
     */
    private int typeFilter = -1;
    /**
     * Working base image: starts as the loaded bitmap and is replaced by a GPU capture each time
     * an adjustment is confirmed, so it carries every baked adjustment.
     */
    private Bitmap bmImage;
    /**
     * Raw seek value per adjustment tool (before the mapping in onRangeSeekBarValuesChanged),
     * sized to listAdjust in initView; it is reset to 0 on close and on done.
     */
    private int[] process;
    private GPUImageView imGpu;

    private FilterAdapter filterAdapter;
    /**
     * Created without a Looper while the activity is built on the main thread, so it is bound to
     * the main looper; the worker thread in imDone relies on this to touch views.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case LOAD_COMPLETE:
                    // The filter strip is built here rather than in onCreate because its adapter
                    // needs a thumbnail of bmImage. The thumbnail is a fixed 200 by 300 scale of
                    // the loaded image, made without bilinear filtering.
                    load.setVisibility(View.GONE);
                    loadFilter();
                    filterAdapter = new FilterAdapter(EditImageActivity.this, listFilter, Bitmap.createScaledBitmap(bmImage, 200, 300, false));
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(EditImageActivity.this);
                    linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                    rvFilter.setLayoutManager(linearLayoutManager);
                    filterAdapter.setOnClickFilter(EditImageActivity.this);
                    rvFilter.setAdapter(filterAdapter);
                    break;
                case SAVE_COMPLETE:
                    // Restores the GPU view after a save and shows a full-screen ad through the
                    // AdMob builder.
                    Toast.makeText(EditImageActivity.this, "Save seccessful!", Toast.LENGTH_SHORT).show();
                    imPhoto.setVisibility(View.GONE);
                    imGpu.setVisibility(View.VISIBLE);
                    AdMob admobCompat = new AdMob.Builder()
                            .build();
                    admobCompat.showAdsFull(3);
                    break;
                case ADD_ADJUST:
                    // bmImage now holds the frame captured in imDone. Reloading it under an
                    // identity filter bakes the adjustment into the image, so the next tool starts
                    // from the adjusted pixels rather than from stacked filters.
                    imGpu.getGPUImage().deleteImage();
                    imGpu.setImage(bmImage);
                    imGpu.setFilter(new GPUImageFilter());

                    mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(new GPUImageFilter());
                    imGpu.requestRender();

                    break;
            }
            return true;
        }
    });
    private View.OnClickListener lsClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.imBack:
                    finish();
                    break;
                case R.id.tvSave:
                    try {
                        // capture blocks until the GPU frame is read; if interrupted, imPhoto
                        // keeps whatever bitmap it had and the save still proceeds.
                        imPhoto.setImageBitmap(imGpu.capture());
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The capture is shown in the plain ImageView while lyImage's drawing cache is
                    // built from its child views, then the GPU view is shown again.
                    imGpu.setVisibility(View.GONE);
                    imPhoto.setVisibility(View.VISIBLE);
                    lyImage.setDrawingCacheEnabled(true);
                    lyImage.buildDrawingCache();
                    Bitmap bitmap = lyImage.getDrawingCache();
                    Contains.createDirectoryAndSaveFile(EditImageActivity.this, bitmap);
                    Toast.makeText(EditImageActivity.this, "Save seccessful!", Toast.LENGTH_SHORT).show();
                    imPhoto.setVisibility(View.GONE);
                    imGpu.setVisibility(View.VISIBLE);
                    break;
                case R.id.imFilter:
                    rvAdjust.setVisibility(View.GONE);
                    rvFilter.setVisibility(View.VISIBLE);
                    rvTexture.setVisibility(View.GONE);
                    imAdjust.setImageResource(R.drawable.adjust);
                    imFilter.setImageResource(R.drawable.filter_sl);
                    imTexture.setImageResource(R.drawable.texture);
                    break;

                case R.id.imTexture:
                    rvAdjust.setVisibility(View.GONE);
                    rvFilter.setVisibility(View.GONE);
                    rvTexture.setVisibility(View.VISIBLE);
                    imAdjust.setImageResource(R.drawable.adjust);
                    imFilter.setImageResource(R.drawable.filter);
                    imTexture.setImageResource(R.drawable.texture_sl);
                    break;
                case R.id.imAdjust:
                    rvAdjust.setVisibility(View.VISIBLE);
                    rvFilter.setVisibility(View.GONE);
                    rvTexture.setVisibility(View.GONE);
                    imAdjust.setImageResource(R.drawable.adjust_sl);
                    imFilter.setImageResource(R.drawable.filter);
                    imTexture.setImageResource(R.drawable.texture);
                    break;
                case R.id.imClose:
                    // Cancelling drops the preview filter and the tool's stored value; bmImage is
                    // untouched, so the image returns to its last confirmed state.
                    imGpu.setFilter(new GPUImageFilter());
                    mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(new GPUImageFilter());
                    imGpu.requestRender();
                    process[typeFilter] = 0;
                    lySeek.setVisibility(View.GONE);
                    lyMenuFilter.setVisibility(View.VISIBLE);
                    break;
                case R.id.imDone:
                    // capture waits on the render, so it runs on a worker thread; the result goes
                    // back through handler as ADD_ADJUST, which reloads it on the main thread.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                bmImage = imGpu.capture();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            Message message = new Message();
                            message.what = ADD_ADJUST;
                            handler.sendMessage(message);
                        }
                    });
                    thread.start();
                    lySeek.setVisibility(View.GONE);
                    lyMenuFilter.setVisibility(View.VISIBLE);
                    // Once the adjustment is baked into bmImage, the tool's thumb restarts from 0
                    // the next time it opens.
                    process[typeFilter] = 0;
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_image);
        // Expected to be a URI string: it is loaded by Glide and also parsed to reach a file path.
        image = getIntent().getStringExtra("image");
        initView();
        // The cache signature is the file's last-modified time, so an edited file on disk yields a
        // new cache key instead of a stale bitmap.
        Glide.with(this).load(image)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .signature(new StringSignature(String.valueOf(new File(Uri.parse(image).getPath()).lastModified())))
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        // Posted to lyImage, so read after its first layout even when the bitmap
                        // comes before it (at once from the memory cache); both values are needed
                        // by setParamslayout.
                        lyImage.post(new Runnable() {
                            @Override
                            public void run() {
                                width = lyImage.getWidth();
                                height = lyImage.getHeight();
                                setParamslayout(resource);
                            }
                        });
                        // bmImage and bmResource start as the same bitmap; only bmImage is later
                        // replaced by captures.
                        imGpu.setImage(resource);
                        bmImage = resource;
                        bmResource = resource;
                        // onResourceReady already runs on the main thread; the message defers
                        // building the filter strip to a later pass of the loop.
                        Message message = new Message();
                        message.what = LOAD_COMPLETE;
                        handler.sendMessage(message);
                    }
                });
        // These run before the bitmap arrives, since the texture and adjustment strips do not need
        // it.
        loadTexture();

        updateRvAdjust();
        updateRvTexture();
    }


    private void loadTexture() {

        String[] fileTexture = new String[0];
        try {
            // Asset names under "texture". With an empty listing, get(size - 1) below is get(-1)
            // and throws, so at least one entry is required.
            fileTexture = getAssets().list("texture");
        } catch (IOException e) {
            e.printStackTrace();
        }
        listTexture = new ArrayList<>(Arrays.asList(fileTexture));
        // move the last texture to the front of the list
        String or = listTexture.get(listTexture.size() - 1);
        listTexture.remove(or);
        listTexture.add(0, or);
    }

    private void updateRvTexture() {

        textureAdapter = new TextureAdapter(EditImageActivity.this, listTexture);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(EditImageActivity.this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvTexture.setLayoutManager(linearLayoutManager);
        textureAdapter.setOnClickItemTexture(this);
        rvTexture.setAdapter(textureAdapter);
    }

    public void doBlendFilter(int index) {
        // index selects a blend from the manager's list. The underlay is blended into the overlay,
        // and the result replaces the layer's blend bitmap.
        DoubleExposureFilterBeanLightPhoto doubleExposureFilterBean = DoubleExposureFilterManagerLightPhoto.getInstance().getDoubleExposureFilterBeanList().get(index);
        OpenGLBlendFilterLightPhoto openGLBlendFilter = new OpenGLBlendFilterLightPhoto(doubleExposureFilterBean.getClazz());
        openGLBlendFilter.setBlendBitmap(doubleExposureLayoutLightPhoto.getUnderlayBitmap());
        Bitmap processedBitmap = openGLBlendFilter.filterBitmap(this, doubleExposureLayoutLightPhoto.getOverlayBitmap(), true);
        doubleExposureLayoutLightPhoto.setBlendBitmap(processedBitmap);
    }

    /**
     * The underlay is the texture, the overlay the current photo. The layer is sized to lyImage and
     * both alphas start at 50; the filter manager's ORIGIN blend is applied first.
     */
    public void doBlendFirstFilter(Bitmap underlayBitmap, Bitmap overlayBitmap) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) doubleExposureLayoutLightPhoto.getLayoutParams();
        params.width = lyImage.getWidth();
        params.height = lyImage.getHeight();
        doubleExposureLayoutLightPhoto.setLayoutParams(params);
        doubleExposureLayoutLightPhoto.setOverlayAlpha(50);
        doubleExposureLayoutLightPhoto.setUnderlayAlpha(50);
        doubleExposureLayoutLightPhoto.setUnderlayBitmap(underlayBitmap);
        doubleExposureLayoutLightPhoto.setOverlayBitmap(overlayBitmap);
        doubleExposureLayoutLightPhoto.setDoubleExposureLayoutListener(this);
        // Deferred with post so these run after the layer has been laid out at the size set just
        // above.
        doubleExposureLayoutLightPhoto.post(new Runnable() {
            @Override
            public void run() {
                doubleExposureLayoutLightPhoto.getVisibleUnderlayBitmapWithAlpha();
                doubleExposureLayoutLightPhoto.getVisibleOverlayBitmapWithAlpha();
            }
        });
        //exposure
        DoubleExposureFilterBeanLightPhoto doubleExposureFilterBean = DoubleExposureFilterManagerLightPhoto.getInstance().getDoubleExposureFilterBeanList().get(ORIGIN);
        OpenGLBlendFilterLightPhoto openGLBlendFilter = new OpenGLBlendFilterLightPhoto(doubleExposureFilterBean.getClazz());
        openGLBlendFilter.setBlendBitmap(underlayBitmap);
        Bitmap processedBitmap = openGLBlendFilter.filterBitmap(this, overlayBitmap, true);
        doubleExposureLayoutLightPhoto.setBlendBitmap(processedBitmap);
    }

    private void updateRvAdjust() {
        adjustAdapter = new AdjustAdapter(listAdjust);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(EditImageActivity.this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvAdjust.setLayoutManager(linearLayoutManager);
        rvAdjust.setAdapter(adjustAdapter);
        adjustAdapter.setOnClickItemAdjust(new AdjustAdapter.OnClickItemAdjust() {
            @RequiresApi(api = 26)
            @Override
            public void onClickAdjust(int pos) {
                lyMenuFilter.setVisibility(View.GONE);
                lySeek.setVisibility(View.VISIBLE);
                tvNameAdjust.setText(listAdjust.get(pos).getName());
                typeFilter = pos;
                // HIGHLIGHT and SHADOW use a 0..100 range; every other tool is centred on 0 with
                // -50..50, and onRangeSeekBarValuesChanged maps each range to the value its filter
                // takes.
                if (typeFilter == HIGHLIGHT || typeFilter == SHADOW) {
                    seek.setRangeValues(0, 100);
                } else {
                    seek.setRangeValues(-50, 50);
                }
                // The thumb is set after the range changes, so the stored value is applied
                // against the tool's own range.
                seek.setSelectedMaxValue(process[typeFilter]);
                // Fresh filter instances on every open, so a tool starts from its filter's default
                // settings rather than from an earlier preview's values.
                gpuImageContrastFilter = new GPUImageContrastFilter();
                gpuImageLevelsFilter = new GPUImageLevelsFilter();
                gpuImageSaturationFilter = new GPUImageSaturationFilter();
                gpuImageSharpenFilter = new GPUImageSharpenFilter();
                gpuImageWhiteBalanceFilter = new GPUImageWhiteBalanceFilter();
                gpuImageColorBalanceFilter = new GPUImageColorBalanceFilter();
                gpuImageHighlightShadowFilter = new GPUImageHighlightShadowFilter();
                GPUImageFilter gpuImageFilter = null;
                switch (typeFilter) {
                    case LEVELS:
                        gpuImageFilter = gpuImageLevelsFilter;
                        break;
                    case CONTRAST:
                        gpuImageFilter = gpuImageContrastFilter;
                        break;
                    case SATURATION:
                        gpuImageFilter = gpuImageSaturationFilter;
                        break;
                    case SHARPEN:
                        gpuImageFilter = gpuImageSharpenFilter;
                        break;
                    case WB:
                        gpuImageFilter = gpuImageWhiteBalanceFilter;
                        break;
                    case COLORTEMP:
                        gpuImageFilter = gpuImageColorBalanceFilter;
                        break;
                    // HIGHLIGHT and SHADOW both preview through the same highlight/shadow filter
                    // instance.
                    case HIGHLIGHT:
                        gpuImageFilter = gpuImageHighlightShadowFilter;
                        break;
                    case SHADOW:
                        gpuImageFilter = gpuImageHighlightShadowFilter;
                        break;
                }
                // The adjuster wraps the chosen filter so onRangeSeekBarValuesChanged can drive
                // it. The filter replaces whatever is on imGpu, so any tone curve still on the
                // view is removed from the preview.
                mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(gpuImageFilter);
                imGpu.setFilter(gpuImageFilter);
                imGpu.requestRender();

            }
        });
    }

    private void initView() {
        load = (AVLoadingIndicatorView) findViewById(R.id.load);
        doubleExposureLayoutLightPhoto = (DoubleExposureLayoutLightPhoto) findViewById(R.id.double_exposure_layout);
        imBack = (ImageView) findViewById(R.id.imBack);
        tvSave = (TextView) findViewById(R.id.tvSave);
        rvAdjust = (RecyclerView) findViewById(R.id.rvAdjust);
        seek = (RangeSeekBar) findViewById(R.id.seekbar);
        lySeek = (RelativeLayout) findViewById(R.id.lySeek);
        lyMenuFilter = (RelativeLayout) findViewById(R.id.lyMenuFilter);
        imFilter = (ImageView) findViewById(R.id.imFilter);
        imAdjust = (ImageView) findViewById(R.id.imAdjust);
        imTexture = (ImageView) findViewById(R.id.imTexture);
        rvFilter = (RecyclerView) findViewById(R.id.rvFilter);
        rvTexture = (RecyclerView) findViewById(R.id.rvTexture);
        imPhoto = (ImageView) findViewById(R.id.imPhoto);
        imGpu = (GPUImageView) findViewById(R.id.imGpu);
        imClose = (ImageView) findViewById(R.id.imClose);
        imDone = (ImageView) findViewById(R.id.imDone);
        tvNameAdjust = (TextView) findViewById(R.id.tvNameAdjust);
        imClose.setOnClickListener(lsClick);
        imDone.setOnClickListener(lsClick);
        imFilter.setOnClickListener(lsClick);
        imAdjust.setOnClickListener(lsClick);
        imTexture.setOnClickListener(lsClick);
        imBack.setOnClickListener(lsClick);
        tvSave.setOnClickListener(lsClick);

        // listAdjust must exist before process is sized from it: eight tools, eight slots.
        loadAdjust();

        process = new int[listAdjust.size()];

        lyImage = (RelativeLayout) findViewById(R.id.lyImage);
        params = (RelativeLayout.LayoutParams) lyImage.getLayoutParams();
        // CENTER_INSIDE keeps the whole image visible and unstretched inside the view.
        imGpu.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);

        seek.setShowLabels(false);

        // Defaults for the centred tools; onClickAdjust resets the range and thumb for each tool.
        seek.setRangeValues(-50, 50);
        seek.setSelectedMaxValue(0);
        seek.setOnRangeSeekBarChangeListener(this);
        // With notifications while dragging on, the preview re-renders on every thumb move, not
        // only on release.
        seek.setNotifyWhileDragging(true);
        gpuImageContrastFilter = new GPUImageContrastFilter();
        gpuImageLevelsFilter = new GPUImageLevelsFilter();
        gpuImageSaturationFilter = new GPUImageSaturationFilter();
        gpuImageSharpenFilter = new GPUImageSharpenFilter();
        gpuImageWhiteBalanceFilter = new GPUImageWhiteBalanceFilter();
        gpuImageColorBalanceFilter = new GPUImageColorBalanceFilter();
        gpuImageHighlightShadowFilter = new GPUImageHighlightShadowFilter();
    }

    private void setParamslayout(Bitmap bmResource) {
        // Fits the image to whichever side is tighter. Example: 4000x3000 bitmap, 1080x1500
        // container: ratioWidth 3.70 exceeds ratioHeight 2.0, so width becomes 1080 and height
        // 1080*3000/4000 = 810.
        if (ratio(bmResource)) {
            params.width = width;
            params.height = width * bmResource.getHeight() / bmResource.getWidth();
            lyImage.requestLayout();
        } else {
            params.height = height;
            params.width = height * bmResource.getWidth() / bmResource.getHeight();
            lyImage.requestLayout();
        }
    }

    private boolean ratio(Bitmap bmResource) {
        // Each ratio is how many bitmap pixels fall on one container pixel along that side; the
        // larger one decides which side is filled.
        float ratioWidth = (float) bmResource.getWidth() / (float) width;
        float ratioHeight = (float) bmResource.getHeight() / (float) height;
        if (ratioWidth > ratioHeight) return true;
        return false;
    }

    private void loadAdjust() {
        listAdjust = new ArrayList<>();
        listAdjust.add(new ItemFilter(R.drawable.gr_color_gamma, "LEVELS"));
        listAdjust.add(new ItemFilter(R.drawable.gr_color_contrast, "CONTRAST"));
        listAdjust.add(new ItemFilter(R.drawable.gr_color_saturation, "SATURATION"));
        listAdjust.add(new ItemFilter(R.drawable.gr_color_sharpen, "SHARPEN"));
        listAdjust.add(new ItemFilter(R.drawable.gr_color_wb, "WB"));
        listAdjust.add(new ItemFilter(R.drawable.gr_color_temperature, "COLORTEMP"));
        listAdjust.add(new ItemFilter(R.drawable.gr_color_highlight, "HIGHLIGHT"));
        listAdjust.add(new ItemFilter(R.drawable.gr_color_shadow, "SHADOW"));
    }

    private void loadFilter() {
        listFilter = new ArrayList<>();
        // NORMAL's resource id 0 is never opened: OnClickItemFilter handles position 0 separately.
        // Every other entry names a raw tone curve file.
        listFilter.add(new ItemFilter(0, "NORMAL"));
        listFilter.add(new ItemFilter(R.raw.afterglow, "AFTERGLOW"));
        listFilter.add(new ItemFilter(R.raw.august_march, "AUGUST MARCH"));
        listFilter.add(new ItemFilter(R.raw.babyface, "BABYFACE"));
        listFilter.add(new ItemFilter(R.raw.blood_orange, "BLOOD ORANGE"));
        listFilter.add(new ItemFilter(R.raw.colddesert, "COLDDESERT"));
        listFilter.add(new ItemFilter(R.raw.country, "COUNTRY"));
        listFilter.add(new ItemFilter(R.raw.fogy_blue, "FOGY BLUE"));
        listFilter.add(new ItemFilter(R.raw.fresh_blue, "FRESH BLUE"));
        listFilter.add(new ItemFilter(R.raw.ghostsinyourhead, "GHOSTSINYOURHEAD"));
        listFilter.add(new ItemFilter(R.raw.goldenhour, "GOLDENHOUR"));
        listFilter.add(new ItemFilter(R.raw.greenenvy, "GREENENVY"));
        listFilter.add(new ItemFilter(R.raw.kisskiss, "KISSKISS"));
        listFilter.add(new ItemFilter(R.raw.lullabye, "LULLABYE"));
        listFilter.add(new ItemFilter(R.raw.moth_wings, "MOTH WINGS"));
        listFilter.add(new ItemFilter(R.raw.mystery, "MYSTERY"));
        listFilter.add(new ItemFilter(R.raw.old_postcards_ii, "OLD POSTCARDS II"));
        listFilter.add(new ItemFilter(R.raw.pistol, "PISTOL"));
        listFilter.add(new ItemFilter(R.raw.rivers_and_rain, "RIVERS AND RAIN"));
        listFilter.add(new ItemFilter(R.raw.sparks, "SPARKS"));
        listFilter.add(new ItemFilter(R.raw.toes, "TOES"));
        listFilter.add(new ItemFilter(R.raw.tonelemon, "TONELEMON"));
        listFilter.add(new ItemFilter(R.raw.trains, "TRAINS"));
        listFilter.add(new ItemFilter(R.raw.twin_lungs, "TWIN LUNGS"));
        listFilter.add(new ItemFilter(R.raw.wild_at_heart, "WILD AT HEART"));
        listFilter.add(new ItemFilter(R.raw.windowwarmth, "WINDOWWARMTH"));
        listFilter.add(new ItemFilter(R.raw.xanh, "GREEN"));
    }

    @Override
    public void OnClickItemFilter(int position) {
        GPUImageFilter gpuImageFilter = null;
        if (position != 0) {
            // A new tone curve filter is applied over bmImage, so confirmed adjustments stay under
            // the chosen curve.
            GPUImageToneCurveFilter toneCurveFilter = new GPUImageToneCurveFilter();
            toneCurveFilter.setFromCurveFileInputStream(App.getContext().getResources().openRawResource(listFilter.get(position).getImage()));
            gpuImageFilter = toneCurveFilter;
            mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(gpuImageFilter);
            imGpu.setFilter(gpuImageFilter);
            imGpu.requestRender();
        } else {
            // NORMAL reloads the original bitmap, which discards every adjustment baked into
            // bmImage since loading.
            bmImage = bmResource;
            gpuImageFilter = new GPUImageFilter();
            imGpu.setFilter(gpuImageFilter);
            mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(gpuImageFilter);
            imGpu.getGPUImage().deleteImage();
            imGpu.setImage(bmImage);
            imGpu.requestRender();
        }

        // Reapplies the current texture after a filter change so the blend reflects the new base;
        // until a texture is picked the name is "OR.png", so the layer stays hidden.
        setTextureEffect(mTexture);
    }

    @Override
    public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Number minValue, Number maxValue) {
        // The Integer cast holds because every range is set with int bounds.
        int value = (Integer) maxValue;
        process[typeFilter] = value;
        if (typeFilter != HIGHLIGHT && typeFilter != SHADOW) {
            // Mapping per tool, from thumb t: LEVELS gives t+120 (t=10 gives 130); CONTRAST gives
            // (int)(0.4*(t+50))+30 (t=10 gives 54); COLORTEMP gives t; SATURATION, SHARPEN and WB
            // give t+50; SHADOW passes 0..100 unchanged.
            value = value + 50;
        }
        switch (typeFilter) {
            case LEVELS:
                value = value + 70;
                break;
            case CONTRAST:
                value = (int) (0.4f * value) + 30;
                break;
            case COLORTEMP:
                value = value - 50;
                break;
        }
        // HIGHLIGHT bypasses the adjuster and sets the shared highlight/shadow filter directly,
        // from 1 at 0 down to 0 at 100; SHADOW goes through the adjuster built on that same filter.
        if (typeFilter != HIGHLIGHT) {
            mFilterAdjuster.adjust(value);
        } else
            gpuImageHighlightShadowFilter.setHighlights((100 - value) / 100f);

        imGpu.requestRender();
    }


    /**
     * "OR.png" marks no texture chosen; setTextureEffect hides the blend layer for it.
     */
    private String mTexture = "OR.png";

    @Override
    public void onClickTexture(String texture) {
        // Stored so OnClickItemFilter can reapply the same texture after a filter change.
        mTexture = texture;
        setTextureEffect(mTexture);

    }

    private void setTextureEffect(String texture) {
        if (!texture.equals("OR.png")) {

            doubleExposureLayoutLightPhoto.setVisibility(View.VISIBLE);

            // The texture is read from the "effect" asset folder. The overlay is a capture of the
            // current GPU frame, so the blend uses whatever filter is showing.
            Bitmap bitmap = Contains.getBitmapFromAsset(EditImageActivity.this, "effect/" + texture);

            try {
                // If capture is interrupted, no blend is made but the layer stays visible with its
                // previous content.
                doBlendFirstFilter(bitmap, imGpu.capture());
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            // Hiding the layer leaves its bitmaps set; choosing a texture later replaces them.
            doubleExposureLayoutLightPhoto.setVisibility(View.GONE);

        }
    }

    @Override
    public void onOverlaySingleTapUp() {

    }

    @Override
    public void onOverlayActionUp() {
        // After a drag on the overlay the blend is redone with LIGHTEN rather than the initial
        // ORIGIN.
        doBlendFilter(LIGHTEN);
    }
}
