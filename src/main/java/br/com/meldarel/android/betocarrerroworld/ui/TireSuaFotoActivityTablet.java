/*
 * Tablet camera screen that shows a live preview under a choice of five picture frames, takes a
 * photo on a long press, merges it with the chosen frame into a PNG in the public Pictures folder
 * and opens SharingActivity with that file's path. onCreate gets the camera and storage
 * permissions, then inicializaRestoDaActivity loads the frames, opens the camera, builds the
 * preview and sets up either a Gallery or a ViewPager for picking a frame. A long press loads the
 * chosen frame at full size and then calls takePicture. mPicture turns the JPEG upright, and
 * savePreview draws it behind the frame and writes the PNG. The handlers share the open camera,
 * the camera side, the selected frame index, its view and the saved path.
 */
package br.com.meldarel.android.betocarrerroworld.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import br.com.meldarel.android.betocarrerroworld.AnalyticService;
import br.com.meldarel.android.betocarrerroworld.R;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.NoSuchElementException;

/**
 * Implements the permission callback so the answer to the request made in pedePermissaoCamera
 * reaches onRequestPermissionsResult.
 */
public class TireSuaFotoActivityTablet extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {


    /**
     * Picks the name prefix and extension in getOutputMediaFile: 1 gives IMG_ and .jpg, 2 gives
     * VID_ and .mp4, and any other value gives null.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;

    /**
     * Camera now open; releaseCamera sets it to null, and onResume and the switch-camera handler
     * open it again.
     */
    private Camera mCamera;
    /**
     * Built in inicializaRestoDaActivity as a CameraPreview and null until then, which is what
     * onResume checks before opening a camera.
     */
    private SurfaceView mPreview;
    private MediaRecorder mMediaRecorder;

    /**
     * Holds the ViewPager of frame icons used on KitKat and later.
     */
    PagerContainer mContainer;
    /**
     * Alternative selector layouts; only inicializaViewPager changes their visibility, showing the
     * later one and hiding the earlier one.
     */
    FrameLayout layoutPre4_1_2;
    FrameLayout layoutPos4_1_2;
    /**
     * Frame view of the selected frame, kept in step by aplicaMoldura; savePreview sets the square
     * photo as its background and saves its drawing cache, so the PNG is the photo with this frame
     * drawn on top.
     */
    ImageView backgroundAtual;
    ImageView botaoTirarFoto;
    Picasso picasso;

    /**
     * Read from the starting intent, false when absent; it is sent to analytics and passed on to
     * SharingActivity.
     */
    boolean usuarioEstaDentroDoParque;

    FrameLayout preview;
    /**
     * Built once, then shown on every long press; the dialog it returns is kept in
     * dialogoSalvando.
     */
    AlertDialog.Builder alert;
    AlertDialog dialogoSalvando;

    /**
     * Filled in inicializaRestoDaActivity in the same order as the rows of idsMolduras, so index i
     * shows frame i.
     */
    ArrayList<ImageView> molduras = new ArrayList<ImageView>();

    /**
     * 0 for the default camera, 1 for the front one; it chooses what getCameraInstance opens and
     * whether mPicture rotates by EXIF or rotates and mirrors.
     */
    int cameraAtual = 0;

    /**
     * Absolute path of the merged PNG, set only after savePreview has written it; mPicture treats
     * null as a failed save.
     */
    String filePathFoto;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        usuarioEstaDentroDoParque = getIntent().getBooleanExtra("usuario_dentro_do_parque", false);

        setContentView(R.layout.activity_tire_sua_foto_tablet);

        findViewById(R.id.botao_fechar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // From API 23 on, camera and storage need a runtime grant, so setup waits for
        // onRequestPermissionsResult; older versions grant them at install and set up at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pedePermissaoCamera();
        } else {
            inicializaRestoDaActivity();
        }
    }

    /**
     * Index 0 opens the default camera and any other value opens the front one. Any failure,
     * including NoSuchElementException from getFrontFacingCamera, gives null; the switch-camera
     * handler then opens the other camera again.
     */
    public static Camera getCameraInstance(int cameraAtual){
        Camera c = null;
        try {
            if (cameraAtual == 0) {
                c = Camera.open();
            } else {
                c = getFrontFacingCamera();

            }
        }
        catch (Exception e){
            // Camera is not available (in use or does not exist)
        }
        return c; // returns null if camera is unavailable
    }

    /**
     * Walks the camera indices in order and opens the first front-facing camera that opens; one
     * that throws on open is skipped and the walk goes on. If none opens, the exception at the end
     * is thrown.
     */
    static Camera getFrontFacingCamera()
        throws NoSuchElementException {
        int cameraCount = 0;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        cameraCount = Camera.getNumberOfCameras();
        for ( int camIdx = 0; camIdx < cameraCount; camIdx++ ) {
            Camera.getCameraInfo( camIdx, cameraInfo );
            if ( cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ) {
                try {
                    return Camera.open( camIdx );
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }

        throw new NoSuchElementException("Can't find front camera.");
    }

    /**
     * Returns a new bitmap turned by rotateAngle degrees; createBitmap moves the result back to
     * the origin, so turning a 640x480 image by 90 gives 480x640. No scaling is applied.
     */
    public static Bitmap rotateAndResize(Bitmap original, int rotateAngle){
        Matrix mat = new Matrix();
        mat.setRotate(rotateAngle);
        return Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), mat ,true);
    }

    /**
     * Used for the front camera: turns the image 270 degrees, then mirrors it left to right with
     * an x scale of -1. A 640x480 input comes out 480x640.
     */
    public static Bitmap rotateResizeAndFlip(Bitmap original){
        Matrix mat = new Matrix();
        mat.setRotate(270);
        Bitmap resized = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), mat ,true);
        resized = Bitmap.createBitmap(resized, 0, 0, resized.getWidth(), resized.getHeight());
        Matrix matrixFlip = new Matrix();
        matrixFlip.preScale(-1.0f,  1.0f);
        resized = Bitmap.createBitmap(resized, 0, 0, resized.getWidth(), resized.getHeight(), matrixFlip, true);
        return resized;
    }

    /**
     * Called by the camera with the JPEG bytes after takePicture. It writes an upright JPEG to a
     * temporary file, stops and releases the camera, has savePreview merge it with the frame and
     * then opens SharingActivity; an IOException anywhere ends in fotoNaoSalva.
     */
    private Camera.PictureCallback mPicture = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {

            // Temp file in Pictures/BCW_temp named to the second; a file already there with that
            // name is deleted first.
            File pictureFile = getOutputMediaFile(MEDIA_TYPE_IMAGE);
            if (pictureFile.exists()) {
                pictureFile.delete();
            }

            try {
                FileOutputStream fos = new FileOutputStream(pictureFile);

                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                // Orientation is read from the raw bytes because BitmapFactory ignores the EXIF
                // orientation tag, so the decoded bitmap keeps the sensor's layout.
                ExifInterface ei = new ExifInterface(new ByteArrayInputStream(data));
                if (cameraAtual == 0){
                    // The EXIF orientation is read from the camera's JPEG. Values 6, 8 and 3 map
                    // to 90, 270 and 180 degrees, and "0" is also turned 90 degrees; a picture
                    // without the tag is left as it is.
                    if("6".equalsIgnoreCase(ei.getAttribute(ExifInterface.TAG_ORIENTATION))) {
                        bitmap = rotateAndResize(bitmap, 90);
                    } else if("8".equalsIgnoreCase(ei.getAttribute(ExifInterface.TAG_ORIENTATION))) {
                        bitmap = rotateAndResize(bitmap, 270);
                    } else if("3".equalsIgnoreCase(ei.getAttribute(ExifInterface.TAG_ORIENTATION))) {
                        bitmap = rotateAndResize(bitmap, 180);
                    } else if("0".equalsIgnoreCase(ei.getAttribute(ExifInterface.TAG_ORIENTATION))) {
                        bitmap = rotateAndResize(bitmap, 90);
                    }
                } else {
                    // The front camera is always turned 270 degrees and mirrored, whatever its
                    // EXIF says.
                    bitmap = rotateResizeAndFlip(bitmap);
                }

                // Quality 100 keeps the temp JPEG close to the decoded pixels; savePreview reads
                // it back.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.close();
                // Every path after this point finishes the activity, so the camera is no longer
                // needed.
                mCamera.stopPreview();
                mCamera.release();
                savePreview(pictureFile);
                // Null here means savePreview could not write the PNG.
                if (filePathFoto == null) {
                    fotoNaoSalva();
                    return;
                }
                // The dialog shown when the long press started is hidden before SharingActivity
                // starts.
                dialogoSalvando.dismiss();
                // SharingActivity gets the park flag, the PNG path and the index of the chosen
                // frame.
                Intent sharingActivity = new Intent(TireSuaFotoActivityTablet.this, SharingActivity.class);
                sharingActivity.putExtra("usuario_dentro_do_parque", usuarioEstaDentroDoParque);
                sharingActivity.putExtra("FILE_PATH_FOTO", filePathFoto);
                sharingActivity.putExtra("moldura", molduraAtual);
                startActivity(sharingActivity);
                finish();

            } catch (IOException e) {
                fotoNaoSalva();
            }
        }
    };

    /**
     * Without a saved photo there is nothing to share: the saving dialog closes, the user is told
     * and the camera screen closes.
     */
    private void fotoNaoSalva() {
        dialogoSalvando.dismiss();
        Toast.makeText(this, "Não foi possível salvar a foto", Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    protected void onPause() {
        // Runs whenever the activity leaves the foreground; mCamera ends up null, which tells
        // onResume to open it again.
        super.onPause();
        releaseMediaRecorder();
        releaseCamera();
    }

    // The camera released in onPause is opened again for the preview and the capture.
    @Override
    protected void onResume() {
        super.onResume();
        // mPreview is still null while the permission request is open, so nothing opens then; the
        // camera side last chosen by the user is the one reopened.
        if (mPreview != null && mCamera == null) {
            mCamera = getCameraInstance(cameraAtual);
            ((CameraPreview) mPreview).setCamera(mCamera);
        }
    }

    /**
     * Acts only when a recorder exists: it is reset, then released, then the camera is locked
     * again after the recorder has let go of it.
     */
    private void releaseMediaRecorder(){
        if (mMediaRecorder != null) {
            mMediaRecorder.reset();   // clear recorder configuration
            mMediaRecorder.release(); // release the recorder object
            mMediaRecorder = null;
            mCamera.lock();           // lock camera for later use
        }
    }

    private void releaseCamera(){
        if (mCamera != null){
            mCamera.release();        // release the camera for other applications
            mCamera = null;
        }
    }

    /** Create a file Uri for saving an image or video */
    private static Uri getOutputMediaFileUri(int type){
        return Uri.fromFile(getOutputMediaFile(type));
    }

    /** Create a File for saving an image or video */
    private static File getOutputMediaFile(int type){
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "BCW_temp");

        // Create the storage directory if it does not exist
        if (! mediaStorageDir.exists()){
            // Gives null when the folder is missing and cannot be made.
            if (! mediaStorageDir.mkdirs()){
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaFile;
        if (type == MEDIA_TYPE_IMAGE){
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                    "IMG_"+ timeStamp + ".jpg");
        } else if(type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                    "VID_"+ timeStamp + ".mp4");
        } else {
            return null;
        }

        return mediaFile;
    }

    /**
     * Builds the final image: the temp JPEG becomes the preview's background, the preview's
     * drawing cache is cut to a square from its top-left corner, that square becomes the
     * background of the selected frame view, and that view's drawing cache, photo plus frame, is
     * saved as PNG under Pictures/BETO CARRERO WORLD. The media store is told about the new file,
     * and at the end the temp JPEG is deleted.
     */
    public void savePreview(File file) {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
        mPreview.setBackground(drawable);

        mPreview.buildDrawingCache();
        Bitmap cropImage = mPreview.getDrawingCache();

        // square crop of the preview, then render it behind the current frame
        cropImage = Bitmap.createBitmap(cropImage, 0, 0,
                cropImage.getWidth(), cropImage.getWidth());
        drawable = new BitmapDrawable(getResources(), cropImage);
        backgroundAtual.setBackground(drawable);
        backgroundAtual.buildDrawingCache();
        cropImage = backgroundAtual.getDrawingCache();

        File myPath = null;

        OutputStream fOut = null;
        try {
            // Day comes first in the PNG name, unlike the temp file's name.
            String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmmss").format(new Date());
            File root = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + "BETO CARRERO WORLD" + File.separator);
            root.mkdirs();
            myPath = new File(root, timeStamp + ".png");
            Uri.fromFile(myPath);
            fOut = new FileOutputStream(myPath);
        } catch (Exception e) {
        }
        try {

            // If opening the file failed above, fOut is null and the exception thrown here is
            // caught, so filePathFoto keeps its old value.
            cropImage.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
            fOut.close();

            // Before KitKat a media-mounted broadcast starts a rescan; from KitKat on, apps can no
            // longer send it, so a single-file scan is used instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            } else {
                scanFile(myPath.getAbsolutePath());
            }

            // Reached only after compress, flush and close have all succeeded.
            filePathFoto = myPath.getAbsolutePath();

        } catch (Exception e) {
            try {
                if (fOut != null) fOut.close();
            } catch (Exception e2) {
            }
        }

        file.delete();
    }

    /**
     * Adds the saved PNG to the media store so gallery apps list it; the completion callback does
     * nothing.
     */
    private void scanFile(String path) {
        MediaScannerConnection.scanFile(TireSuaFotoActivityTablet.this,
                new String[] { path }, null,
                new MediaScannerConnection.OnScanCompletedListener() {

                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                    }


                });
    }

    /**
     * Asks for camera and external storage together under request code 0; the answer comes back in
     * onRequestPermissionsResult.
     */
    private void pedePermissaoCamera(){
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.CAMERA) || ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Setup goes on only when both results are present and granted; a denial of either, or an
        // empty result from a cancelled request, closes the screen.
        if (grantResults.length == 2
                && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            inicializaRestoDaActivity();
        } else {
            finish();
        }
    }

    /**
     * Each row holds an icon drawable in column 0, used by the pager, and a full frame drawable in
     * column 1, drawn over the photo. The row index matches molduraAtual, the pager position and
     * the index into molduras. MoldurasPagerAdapter.getCount() must stay equal to the number of rows.
     */
    int [][] idsMolduras = new int[][] {
            {R.drawable.icone_moldura1, R.drawable.rsz_moldura1},
            {R.drawable.icone_moldura2, R.drawable.rsz_moldura2},
            {R.drawable.icone_moldura3, R.drawable.rsz_moldura3},
            {R.drawable.icone_moldura4, R.drawable.rsz_moldura4},
            {R.drawable.icone_moldura5, R.drawable.rsz_moldura5},
    };

    /**
     * Index of the selected frame, set by the Gallery or the pager; it chooses the frame loaded
     * before capture, the analytics label and the extra passed to SharingActivity.
     */
    int molduraAtual = 0;

    /**
     * Runs once permissions are available. The order matters: molduras must be filled before the
     * frames load and before aplicaMoldura uses them, and the camera must be open before the
     * CameraPreview is built with it.
     */
    public void inicializaRestoDaActivity(){

        molduras.add(findViewById(R.id.foto));
        molduras.add(findViewById(R.id.foto2));
        molduras.add(findViewById(R.id.foto3));
        molduras.add(findViewById(R.id.foto4));
        molduras.add(findViewById(R.id.foto5));

        picasso = Picasso.with(this);

        for (int i = 0; i < molduras.size(); i++) {
            // Frames are shown at 450x450; only the chosen one is loaded again at 900x900 right
            // before capture.
            picasso.load(idsMolduras[i][1])
                    .resize(450,450)
                    .into(molduras.get(i));

        }

        // Create an instance of Camera
        mCamera = getCameraInstance(0);

        backgroundAtual = findViewById(R.id.foto);

        // Create our Preview view and set it as the content of our activity.
        mPreview = new CameraPreview(this, mCamera);
        preview = findViewById(R.id.camera_preview);
        preview.addView(mPreview);

        alert = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppTheme));
        alert.setTitle("Aguarde");
        alert.setMessage("Salvando foto...");


        findViewById(R.id.botao_trocar_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between side 0 and side 1.
                if (cameraAtual == 0) {
                    cameraAtual = 1;
                } else {
                    cameraAtual = 0;
                }

                // The current camera is let go of first so the device can open the other one.
                mCamera.stopPreview();
                mCamera.release();

                mCamera = getCameraInstance(cameraAtual);
                // Without a camera on that side, the one in use opens again.
                if (mCamera == null) {
                    cameraAtual = 1 - cameraAtual;
                    mCamera = getCameraInstance(cameraAtual);
                }
                try {
                    mCamera.setPreviewDisplay(mPreview.getHolder());
                    // Each newly opened camera needs the 90 degree display turn set again before
                    // its preview starts.
                    mCamera.setDisplayOrientation(90);
                    mCamera.startPreview();
                } catch (IOException e) {
                }
            }
        });

        layoutPre4_1_2 = findViewById(R.id.android_pre_4_1_2);
        layoutPos4_1_2 = findViewById(R.id.android_pos_4_1_2);
        // Devices older than KitKat pick frames with a Gallery, later ones with a ViewPager.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            inicializaScrollView();
        } else {
            inicializaViewPager();
        }

        // The preview is as wide as the screen and 200 px taller; on a screen 1200 px wide it
        // becomes 1200x1400, and savePreview then crops a 1200x1200 square.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        ViewGroup.LayoutParams params = mPreview.getLayoutParams();
        params.width =  metrics.widthPixels;
        params.height = metrics.widthPixels + 200;
        mPreview.setLayoutParams(params);
    }

    /**
     * Frame picker for older versions: a short press on the photo button only shows a hint, a long
     * press takes the picture, and the Gallery sets molduraAtual.
     */
    public void inicializaScrollView() {
        final ImageView botaoFoto = findViewById(R.id.botao_foto);
        botaoFoto.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                AnalyticService.sendLog(usuarioEstaDentroDoParque ? "true" : "false", "Clicar no botão - Foto", "Tire sua foto + " + molduraAtual);

                botaoFoto.setClickable(false);
                dialogoSalvando = alert.show();
                // Clears the image of every frame view except the selected one, which is the only
                // frame drawn into the saved picture.
                for (ImageView moldura : molduras) {
                    if (moldura != backgroundAtual) {
                        moldura.invalidate();
                        moldura.setImageDrawable(null);
                    }
                }
                // The picture is taken only once the 900x900 frame is in the selected view, so the
                // PNG uses the larger frame; onError does nothing, so no picture is taken then.
                picasso.load(idsMolduras[molduraAtual][1])
                        .resize(900,900)
                        .into(molduras.get(molduraAtual), new Callback() {
                            @Override
                            public void onSuccess() {
                                mCamera.takePicture(null, null, mPicture);
                            }

                            @Override
                            public void onError() {

                            }
                        });

                return true;
            }
        });
        botaoFoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Toast toast = Toast.makeText(TireSuaFotoActivityTablet.this, "Mantenha pressionado para tirar foto", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

            }
        });

        Gallery gallery = findViewById(R.id.gallery);
        gallery.setSpacing(1);
        gallery.setAdapter(new GalleryImageAdapter(this));
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                molduraAtual = position;
                aplicaMoldura();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Applies the first frame at once, before the Gallery reports any selection.
        molduraAtual = 0;
        aplicaMoldura();
    }
    /**
     * Frame picker for KitKat and later; the button works as in inicializaScrollView, while frames
     * are picked by swiping a ViewPager of icons.
     */
    public void inicializaViewPager() {

        layoutPos4_1_2.setVisibility(View.VISIBLE);
        layoutPre4_1_2.setVisibility(View.GONE);


        botaoTirarFoto = findViewById(R.id.botao_tirar_foto);
        botaoTirarFoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Toast toast = Toast.makeText(TireSuaFotoActivityTablet.this, "Mantenha pressionado para tirar foto", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

            }
        });
        botaoTirarFoto.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                AnalyticService.sendLog(usuarioEstaDentroDoParque ? "true" : "false", "Clicar no botão - Foto", "Tire sua foto + " + molduraAtual);

                botaoTirarFoto.setClickable(false);
                dialogoSalvando = alert.show();
                for (ImageView moldura : molduras) {
                    if (moldura != backgroundAtual) {
                        moldura.invalidate();
                        moldura.setImageDrawable(null);
                    }
                }

                // Same capture sequence as in inicializaScrollView: the full-size frame loads
                // first, and its success starts takePicture.
                picasso.load(idsMolduras[molduraAtual][1])
                        .resize(900,900)
                        .into(molduras.get(molduraAtual), new Callback() {
                            @Override
                            public void onSuccess() {
                                mCamera.takePicture(null, null, mPicture);
                            }

                            @Override
                            public void onError() {

                            }
                        });

                return true;
            }
        });

        mContainer = findViewById(R.id.pager_container);

        ViewPager pager = mContainer.getViewPager();
        PagerAdapter adapter = new MoldurasPagerAdapter();
        pager.setAdapter(adapter);
        // keep every page alive so the neighbouring frames stay visible
        pager.setOffscreenPageLimit(adapter.getCount());
        // 30 px between pages, and children may draw outside the pager's bounds so the icons
        // beside the current one show.
        pager.setPageMargin(30);
        pager.setClipChildren(false);

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                molduraAtual = position;
                aplicaMoldura();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        // ViewPager does not call onPageSelected when the item is already current, so moving to
        // page 1 and back to 0 makes the listener apply frame 0.
        pager.setCurrentItem(1);
        pager.setCurrentItem(0);
    }

    /**
     * Makes the frame at molduraAtual the only visible one and the one savePreview draws into; for
     * index 2, foto3 shows and the other four become INVISIBLE, which keeps their space in the
     * layout.
     */
    public void aplicaMoldura(){
        backgroundAtual = molduras.get(molduraAtual);
        for (int i = 0; i < molduras.size(); i++) {
            if (i == molduraAtual) {
                molduras.get(i).setVisibility(View.VISIBLE);
            } else {
                molduras.get(i).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Each page is a new ImageView showing the icon column of idsMolduras; the page object is the
     * view itself, which isViewFromObject checks by identity.
     */
    private class MoldurasPagerAdapter extends PagerAdapter {
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView imageView = new ImageView(TireSuaFotoActivityTablet.this);
            imageView.setImageResource(idsMolduras[position][0]);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view created in instantiateItem.
            container.removeView((View)object);
        }

        @Override
        public int getCount() {
            // Also used as the offscreen page limit, so all pages stay attached.
            return 5;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

}
