/*
 * Runs a camera screen where the user picks one of five decorative frames and long-presses a
 * button to capture a photo. The photo is saved, composited behind the chosen frame, as a PNG in
 * the public Pictures directory, and SharingActivity is then opened with its path. The frame is
 * chosen from a Gallery below KitKat or from a ViewPager otherwise. Both set molduraAtual and call
 * aplicaMoldura, which shows only that frame's ImageView and makes it backgroundAtual. A long
 * press reloads the chosen frame at 900x900 and only then asks the camera to capture. The camera
 * listener mirrors front-camera shots and hands the bitmap to tiraFoto, which saves it on the UI
 * thread.
 */
package br.com.meldarel.android.betocarrerroworld.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import br.com.meldarel.android.betocarrerroworld.AnalyticService;
import br.com.meldarel.android.betocarrerroworld.R;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.wonderkiln.camerakit.CameraKit;
import com.wonderkiln.camerakit.CameraListener;
import com.wonderkiln.camerakit.CameraView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class TireSuaFotoActivity extends AppCompatActivity {
    /**
     * Index i of this list holds the ImageView for row i of idsMolduras, so both must keep the
     * same length and order.
     */
    ArrayList<ImageView> molduras = new ArrayList<>();
    ImageView backgroundAtual;
    /**
     * One row per frame: column 0 is the small icon shown as a pager page, column 1 the full frame
     * drawn over the photo.
     */
    int[][] idsMolduras = {
            {R.drawable.icone_moldura1, R.drawable.rsz_moldura1},
            {R.drawable.icone_moldura2, R.drawable.rsz_moldura2},
            {R.drawable.icone_moldura3, R.drawable.rsz_moldura3},
            {R.drawable.icone_moldura4, R.drawable.rsz_moldura4},
            {R.drawable.icone_moldura5, R.drawable.rsz_moldura5}};
    AlertDialog.Builder alert;
    AlertDialog dialogoSalvando;
    /**
     * Index of the selected frame into molduras and idsMolduras, 0 to 4; it is also logged and
     * passed to the sharing screen.
     */
    int molduraAtual = 0;
    /**
     * Measured width of the camera view, reused as its height to make the preview square.
     */
    int larguraDaTela;
    /**
     * Mirrors the facing returned by toggleFacing so front-camera pictures can be flipped before
     * saving.
     */
    boolean cameraFrontal = false;
    Picasso picasso;
    PagerContainer mContainer;
    CameraView cameraView;
    boolean usuarioEstaDentroDoParque;
    FrameLayout layoutPre4_1_2;
    String filePathFoto;
    FrameLayout layoutPos4_1_2;
    ImageView botaoTirarFoto;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only forwarded to the analytics log and to SharingActivity; false when the extra is
        // absent.
        usuarioEstaDentroDoParque = getIntent().getBooleanExtra("usuario_dentro_do_parque", false);
        setContentView(R.layout.activity_tire_sua_foto);


        this.cameraView = findViewById(R.id.camera);

        // Makes the preview square: after each global layout, the view's height is set to the
        // width it was given.
        cameraView.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        larguraDaTela = cameraView.getWidth();
                        ViewGroup.LayoutParams layoutParams = cameraView.getLayoutParams();
                        layoutParams.width = larguraDaTela;
                        layoutParams.height = larguraDaTela;
                        // This listener does nothing but remove itself at the first layout change
                        // after setLayoutParams.
                        cameraView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                            @Override
                            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                                cameraView.removeOnLayoutChangeListener(this);
                            }
                        });
                        cameraView.setLayoutParams(layoutParams);
                    }
                });


        // With crop output on, CameraKit crops the captured image to the visible preview area, so
        // it comes out square like the preview.
        cameraView.setCropOutput(true);

        ImageView botaoFechar = findViewById(R.id.botao_fechar);
        botaoFechar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        inicializaRestoDaActivity();
    }

    @Override
    protected void onPause() {
        // The camera is stopped here and restarted in onResume, so it runs only while the screen
        // is in the foreground.
        cameraView.stop();
        super.onPause();
        releaseMediaRecorder();
    }

    @Override
    protected void onResume() {
        super.onResume();
        cameraView.start();

    }

    /**
     * Resets and releases the recorder if one exists, then nulls the field so a repeated call does
     * nothing.
     */
    private void releaseMediaRecorder() {
        if (mMediaRecorder != null) {
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
    }

    private MediaRecorder mMediaRecorder;

    /**
     * Composites photo and frame: the photo becomes the background of backgroundAtual while its
     * image stays the 900x900 frame, so the view's drawing cache holds both layers at the view's
     * on-screen size.
     */
    public void savePreview(Bitmap bitmapOut) {
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmapOut);
        backgroundAtual.setBackground(drawable);
        backgroundAtual.buildDrawingCache();

        Bitmap screenshot = backgroundAtual.getDrawingCache();

        OutputStream fOut = null;
        File file = null;
        try {

            // The file is named by the second it is saved, as day, month, year, underscore, hour,
            // minute, second, plus .png.
            String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmmss").format(new Date());

            // mkdirs creates the folder under the public Pictures directory when missing and
            // simply returns false when it already exists.
            File path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + "BETO CARRERO WORLD" + File.separator);
            path.mkdirs();
            String imageName = timeStamp + ".png";
            file = new File(path, imageName);
            Uri.fromFile(file);
            fOut = new FileOutputStream(file);
        } catch (Exception e) {

        }

        try {
            // PNG is lossless, so the quality value 100 has no effect.
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
            fOut.close();
            screenshot.recycle();


            // Before KitKat a media-mounted broadcast asks the system to rescan storage; from
            // KitKat on only the new file is scanned so gallery apps list it.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            } else {
                scanFile(file.getAbsolutePath());
            }

            // This is set only after a successful write. On failure it keeps its previous value,
            // which is null on the first attempt, and tiraFoto reports the failure.
            filePathFoto = file.getAbsolutePath();

        } catch (Exception e) {
            // filePathFoto stays unset; the stream is closed if it was opened.
            try {
                if (fOut != null) fOut.close();
            } catch (Exception e2) {
            }
        }

    }

    /**
     * The scan runs asynchronously and its completion callback does nothing, so callers do not
     * wait for it.
     */
    private void scanFile(String filePath) {

        MediaScannerConnection.scanFile(this,
                new String[]{filePath}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
    }

    /**
     * Must run after setContentView and after cameraView is set, since it looks up views by id and
     * attaches the camera listener.
     */
    public void inicializaRestoDaActivity(){
        molduras.add(findViewById(R.id.foto));
        molduras.add(findViewById(R.id.foto2));
        molduras.add(findViewById(R.id.foto3));
        molduras.add(findViewById(R.id.foto4));
        molduras.add(findViewById(R.id.foto5));

        picasso = Picasso.with(this);

        for (int i = 0; i < molduras.size(); i++) {
            // Each frame view starts with its full frame at 450x450; a long press later reloads
            // only the chosen one at 900x900.
            picasso.load(idsMolduras[i][1]).resize(450, 450).into(molduras.get(i));
        }

        // Same view as molduras.get(0), matching frame 0 selected at start.
        backgroundAtual = findViewById(R.id.foto);

        // Only the builder is kept; each long press shows a new dialog from it and stores it in
        // dialogoSalvando for tiraFoto to dismiss.
        alert = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppTheme));
        alert.setTitle("Aguarde");
        alert.setMessage("Salvando foto...");

        ImageView botaoTrocarCamera = findViewById(R.id.botao_trocar_camera);
        botaoTrocarCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // toggleFacing returns the new facing; any value other than these two leaves
                // cameraFrontal unchanged.
                switch(cameraView.toggleFacing()){
                    case CameraKit.Constants.FACING_BACK:
                        cameraFrontal = false;
                        break;
                    case CameraKit.Constants.FACING_FRONT:
                        cameraFrontal = true;
                        break;
                }
            }
        });

        layoutPre4_1_2 = findViewById(R.id.android_pre_4_1_2);
        layoutPos4_1_2 = findViewById(R.id.android_pos_4_1_2);

        // inicializaViewPager also swaps which of the two layouts is visible; the Gallery layout
        // is used as it stands.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
            inicializaScrollView();
        }else{
            inicializaViewPager();
        }

        // Invoked after captureImage, which the long-press handlers call only once the
        // high-resolution frame has loaded.
        cameraView.setCameraListener(new CameraListener() {
            @Override
            public void onPictureTaken(byte[] picture) {
                super.onPictureTaken(picture);

                long callbackTime = System.currentTimeMillis();
                long doneCapturingAt = System.currentTimeMillis();
                Bitmap bitmap = BitmapFactory.decodeByteArray(picture, 0, picture.length);

                if(cameraFrontal){
                    bitmap = flip(bitmap);
                }

                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                // The previous result is cleared before the new bitmap and preview size are
                // stored.
                ResultHolder.dispose();
                ResultHolder.setImage(bitmap);
                ResultHolder.setNativeCaptureSize(cameraView.getPreviewSize());
                ResultHolder.setTimeToCallback(doneCapturingAt - callbackTime);
                tiraFoto(bitmap);
            }
        });
    }

    /**
     * Scales to exactly 1024x1024 whatever the aspect ratio: a 2048x1536 bitmap shrinks by 2 in
     * width but by 1.5 in height.
     */
    public static Bitmap resize(Bitmap bitmapOrg){
        int maiorLado = 1024;

        return Bitmap.createScaledBitmap(bitmapOrg, maiorLado, maiorLado, true);
    }

    /**
     * Returns a new horizontally mirrored bitmap of the same size; preScale(-1, 1) negates x and
     * createBitmap shifts the result back into bounds.
     */
    public static Bitmap flip(Bitmap src)
    {
            Matrix m = new Matrix();
            m.preScale(-1, 1);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
    }

    /**
     * Rotates clockwise by 90 degrees into a new bitmap with swapped sides, so 800x600 becomes
     * 600x800.
     */
    public static Bitmap rotate(Bitmap src)
    {
        Matrix m = new Matrix();
        m.setRotate(90);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
    }

    public void inicializaScrollView() {
        final ImageView botaoFoto = findViewById(R.id.botao_foto);
        botaoFoto.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The park flag is logged as the text true or false, and the label carries the
                // frame index, as Tire sua foto + 2 for the third frame.
                AnalyticService.sendLog(usuarioEstaDentroDoParque ? "true":"false", "Clicar no botão - Foto", "Tire sua foto + " + molduraAtual);
                botaoFoto.setClickable(false);
                // adicionar icone de carregando sobre a foto
                dialogoSalvando = alert.show();
                // muda imagem de fundo para nenhuma
                for(ImageView view : molduras){
                    if(view != backgroundAtual){
                        view.invalidate();
                        view.setImageDrawable(null);
                    }
                }

                // Faz cache da imagem selecionada com resolucao maior para aplicar o canvas
                picasso.load(idsMolduras[molduraAtual][1]).resize(900, 900).into(molduras.get(molduraAtual),
                        new Callback() {
                            @Override
                            public void onSuccess() {
                                // Capture waits for this load so the saved composite uses the
                                // 900x900 frame rather than the 450x450 one.
                                cameraView.captureImage();
                            }
                            @Override
                            public void onError() {
                            }
                        });

                // Returning true consumes the long press, so no click and hint toast follow it.
                return true;
            }
        });

        botaoFoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast toast = Toast.makeText(TireSuaFotoActivity.this, "Mantenha pressionado para tirar foto", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });

        Gallery gallery = findViewById(R.id.gallery);
        gallery.setSpacing(1);
        // Item positions are used directly as frame indexes, so the adapter's order must match
        // molduras.
        gallery.setAdapter(new GalleryImageAdapter(this));
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                molduraAtual = position;
                aplicaMoldura();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Applies frame 0 at once instead of waiting for a selection event.
        molduraAtual = 0;
        aplicaMoldura();
    }

    public void inicializaViewPager() {
        layoutPos4_1_2.setVisibility(View.VISIBLE);
        layoutPre4_1_2.setVisibility(View.GONE);

        botaoTirarFoto = findViewById(R.id.botao_tirar_foto);
        botaoTirarFoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast toast = Toast.makeText(TireSuaFotoActivity.this, "Mantenha pressionado para tirar foto", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
        // Same capture sequence as in inicializaScrollView, bound to this layout's button.
        botaoTirarFoto.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AnalyticService.sendLog(usuarioEstaDentroDoParque ? "true":"false", "Clicar no botão - Foto", "Tire sua foto + " + molduraAtual);
                botaoTirarFoto.setClickable(false);
                // adicionar icone de carregando sobre a foto
                dialogoSalvando = alert.show();
                // muda imagem de fundo para nenhuma
                for(ImageView view : molduras){
                    if(view != backgroundAtual){
                        view.invalidate();
                        view.setImageDrawable(null);
                    }
                }

                // Faz cache da imagem selecionada com resolucao maior para aplicar o canvas
                picasso.load(idsMolduras[molduraAtual][1]).resize(900, 900).into(molduras.get(molduraAtual),
                        new Callback() {
                            @Override
                            public void onSuccess() {
                                cameraView.captureImage();
                            }
                            @Override
                            public void onError() {
                            }
                        });

                return true;
            }
        });

        this.mContainer = findViewById(R.id.pager_container);
        ViewPager pager = mContainer.getViewPager();
        PagerAdapter adapter = new MoldurasPagerAdapter();
        pager.setAdapter(adapter);
        // With the limit equal to the page count, all five pages stay created while swiping.
        pager.setOffscreenPageLimit(adapter.getCount());
        // 30 pixels between pages; with child clipping off, neighbouring frame icons can show
        // beside the current one.
        pager.setPageMargin(30);

        pager.setClipChildren(false);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {}

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                molduraAtual = position;
                aplicaMoldura();
            }
        });
        // onPageSelected fires only when the page changes, so moving to page 1 and back to 0 makes
        // it run for frame 0.
        pager.setCurrentItem(1);
        pager.setCurrentItem(0);
    }


    /**
     * Makes the frame at molduraAtual both backgroundAtual and the only visible one; INVISIBLE
     * keeps the others' layout space. With molduraAtual 2, only foto3 shows.
     */
    public void aplicaMoldura(){
        backgroundAtual = molduras.get(molduraAtual);
        for (int i = 0; i < molduras.size(); i++) {
            if(i==molduraAtual)
                molduras.get(i).setVisibility(View.VISIBLE);
            else
                molduras.get(i).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Posts the save to the UI thread because it changes a view's background, reads its drawing
     * cache and dismisses a dialog.
     */
    public void tiraFoto(final Bitmap bitmapOriginal){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                savePreview(bitmapOriginal);

                // Closes the "Salvando foto" dialog shown at the long press.
                dialogoSalvando.dismiss();
                // Without a saved file there is nothing to share: the user is told and the camera
                // screen closes.
                if (filePathFoto == null) {
                    Toast.makeText(TireSuaFotoActivity.this, "Não foi possível salvar a foto", Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }

                Intent intent = new Intent(TireSuaFotoActivity.this, SharingActivity.class);
                intent.putExtra("usuario_dentro_do_parque", usuarioEstaDentroDoParque);
                intent.putExtra("FILE_PATH_FOTO", filePathFoto);
                intent.putExtra("moldura", molduraAtual);
                startActivity(intent);

                // The camera screen closes once the sharing screen starts, so going back skips it.
                finish();

            }
        });


    }


    /**
     * Pages are the small frame icons, one per row of idsMolduras; a page's index becomes
     * molduraAtual.
     */
    private class MoldurasPagerAdapter extends PagerAdapter {

        /**
         * Return the number of pages to display
         */
        @Override
        public int getCount() {
            // Fixed at 5 to match the rows of idsMolduras and the five frame views.
            return 5;
        }

        /**
         * Return true if the page at the {@code position} is associated with the {@code View}
         * supplied by {@code instantiateItem}.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so an identity check is
            // enough.
            return view == object;
        }

        /**
         * Create the page for the given {@code position}. The adapter is responsible for adding the
         * view to the {@container} given here, although it only must ensure this is done by the time
         * it returns from {@finishUpdate}.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView view = new ImageView(TireSuaFotoActivity.this);
            // Uses column 0, the small icon, not the full frame.
            view.setImageResource(idsMolduras[position][0]);

            container.addView(view);
            return view;
        }

        /**
         * Remove a page for the given {@code position}. The adapter is responsible
         * for removing the view from its container, although it only must ensure
         * this is done by the time it returns from {@finishUpdate}.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            container.removeView((View) view);
        }

    }
}
