/*
 * Lets the user draw over a photo and saves the result as a JPEG. The drawing pad layout holds a
 * DrawingView on top, and its background is the image. At start that image comes from the file at
 * the "output" extra or, if there is none, is downloaded from OriginalUrl; the camera or gallery
 * can replace it. Save renders the whole pad, photo and strokes together, into one bitmap,
 * overwrites the "output" file and returns its path with RESULT_OK. The camera's temporary file
 * path is kept in the instance state so the capture result can still be read if the activity is
 * recreated meanwhile.
 */
package core.controls;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.alvatix.R;

import core.exceptions.ExceptionsManager;
import core.general.ImageLoader;
import core.general.Registry;
import core.general.enumActivityResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class PhotoDrawCapture extends AppCompatActivity
{
    /**
     * Stroke surface added as a child of mDrawingPad, so it is drawn above the pad's background
     * image and is captured together with it on save.
     */
    private DrawingView mDrawingView;
    private LinearLayout mDrawingPad;

    /**
     * Path from the "output" extra; it is both the source of the starting image and the file that
     * save overwrites.
     */
    private String filePath;
    /**
     * Parsed "JSONParams" extra; null when the extra is absent, in which case the defaults of the
     * fields below stay.
     */
    private JSONObject jsonParams;
    private boolean isNew = false;
    /**
     * Remote image used only when no file exists at filePath; an empty string means there is none.
     */
    private String originalUrl = "";
    /**
     * When false the picture button is hidden, so the background can't be replaced from camera or
     * gallery.
     */
    private boolean allowCamera = true;
    /**
     * Where the camera app is asked to write its photo; set just before launching it and read back
     * in onActivityResult.
     */
    private String tempFilePath;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Update the theme
        this.setTheme(R.style.MyTheme);

        super.onCreate(savedInstanceState);

        // Restores the camera target path saved in onSaveInstanceState, needed when the activity
        // was recreated while the camera app was in front.
        if(savedInstanceState != null)
            tempFilePath = savedInstanceState.getString("tempFilePath");

        setContentView(R.layout.photodrawcapture);

        InitControls();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate; without it a recreated activity would have a null
        // path and the camera result could not be read.
        outState.putString("tempFilePath", tempFilePath);
    }


    /**
     * Wires every button and then loads the starting image; any exception is published and leaves
     * the screen with whatever was set up before it.
     */
    private void InitControls()
    {
        try
        {
            mDrawingView = new DrawingView(this);
            mDrawingPad = findViewById(R.id.activity_drawing_pad);
            mDrawingPad.addView(mDrawingView);

            final Bundle extras = getIntent().getExtras();
            if(extras != null)
            {
                // A "JSONParams" string that is not valid JSON throws, which jumps to the outer
                // catch and skips the button wiring and image loading below.
                jsonParams = extras.containsKey("JSONParams") ? new JSONObject(extras.getString("JSONParams")) : null;
                if(jsonParams != null)
                {
                    // Each key is optional; a missing one keeps the field's default (isNew false,
                    // originalUrl empty, allowCamera true).
                    isNew = jsonParams.has("IsNew") ? jsonParams.getBoolean("IsNew") : isNew;
                    originalUrl = jsonParams.has("OriginalUrl") ? jsonParams.getString("OriginalUrl") : "";
                    allowCamera = jsonParams.has("AllowCamera") ? jsonParams.getBoolean("AllowCamera") : allowCamera;
                }
            }

            filePath = getIntent().getStringExtra ("output");

            final Button btnLeft = findViewById(R.id.btnLeft);
            final Button btnRight = findViewById(R.id.btnRight);
            Button btnPicture = findViewById(R.id.btnPicture);
            Button btnColor = findViewById(R.id.btnColor);
            Button btnThickness = findViewById(R.id.btnThickness);
            Button btnUndo = findViewById(R.id.btnUndo);
            Button btnClear = findViewById(R.id.btnClear);

            if(!allowCamera)
                btnPicture.setVisibility(View.GONE);


            btnPicture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view)
                {
                    try
                    {
                        PopupMenu mnu = new PopupMenu(PhotoDrawCapture.this, view);
                        mnu.inflate(R.menu.mnu_photodraw_picture);
                        mnu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item)
                            {
                                try
                                {
                                    if(item.getItemId() == R.id.item_camera)
                                    {
                                        // A random UUID name gives each capture its own file in
                                        // Registry.TEMP_DIR, so captures don't share a file.
                                        final String fileName = UUID.randomUUID().toString() + ".jpg";
                                        File file = new File(Registry.TEMP_DIR, fileName);

                                        tempFilePath = file.getAbsolutePath();
                                        // FileProvider wraps the file in a content URI the camera
                                        // app can write to; the authority, package name plus
                                        // ".fileprovider", must match a provider declared for this
                                        // package or getUriForFile throws.
                                        Uri outputUri = FileProvider.getUriForFile(PhotoDrawCapture.this, getPackageName() + ".fileprovider", file);

                                        Intent takeFromCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                        takeFromCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);

                                        // Request code 100 routes the result to the camera branch
                                        // of onActivityResult; 101 below goes to the gallery
                                        // branch.
                                        startActivityForResult(takeFromCameraIntent, 100);

                                        PhotoDrawCapture.this.onPause();
                                    }
                                    else if(item.getItemId() == R.id.item_gallery)
                                    {
                                        Intent pickImageIntent = new Intent(Intent.ACTION_PICK);
                                        pickImageIntent.setType("image/*");

                                        startActivityForResult(pickImageIntent, 101);

                                        PhotoDrawCapture.this.onPause();
                                    }
                                }
                                catch (Exception ex)
                                {
                                    ExceptionsManager.Publish(ex, getClass().getSimpleName(), "Picture.PopupMenuItemClick");
                                }

                                // Returning false reports the click as not consumed; the chosen
                                // action has already been started above.
                                return false;
                            }
                        });

                        try
                        {
                            // PopupMenu does not show item icons by default; this reaches its
                            // private "mPopup" helper by reflection and calls
                            // setForceShowIcon(true). If no such field exists nothing happens, and
                            // if the call fails the error is only printed; either way the menu
                            // still shows, just without icons.
                            Field[] fields = mnu.getClass().getDeclaredFields();
                            for (Field field : fields)
                            {
                                if ("mPopup".equals(field.getName()))
                                {
                                    field.setAccessible(true);
                                    Object menuPopupHelper = field.get(mnu);
                                    Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                                    Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                                    setForceIcons.invoke(menuPopupHelper, true);
                                    break;
                                }
                            }
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }

                        // Enable/Disable from gallery
                        MenuItem menuGallery = mnu.getMenu().findItem(R.id.item_gallery);
                        // The gallery entry stays visible but is disabled unless Registry reports
                        // the "GALLERY" permission.
                        if(menuGallery != null)
                            menuGallery.setEnabled(Registry.GetInstance().HasPermissions("GALLERY"));

                        mnu.show();
                    }
                    catch (Exception ex)
                    {

                    }
                }
            });

            // Closes without calling setResult, so the caller gets the default RESULT_CANCELED and
            // the output file is left untouched.
            btnLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try
                    {
                        PhotoDrawCapture.this.finish();
                    }
                    catch (Exception ex)
                    {

                    }
                }
            });

            btnRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    btnSave_Click();
                }
            });


            btnUndo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try
                    {
                        mDrawingView.onClickUndo();
                    }
                    catch (Exception ex)
                    {
                    }
                }
            });


            btnClear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try
                    {
                        mDrawingView.onClear();
                    }
                    catch (Exception ex)
                    {
                    }
                }
            });


            btnThickness.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    try
                    {
                        PopupMenu mnu = new PopupMenu(PhotoDrawCapture.this, view);
                        mnu.inflate(R.menu.mnu_photodraw_thickness);
                        mnu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                try
                                {
                                    // The item's title is itself the stroke width, e.g. a title
                                    // "8" gives width 8; a non-numeric title throws
                                    // NumberFormatException, which is published and leaves the
                                    // width unchanged.
                                    int nThickness = Integer.valueOf(item.getTitle().toString());

                                    mDrawingView.setStrokeWith(nThickness);
                                }
                                catch (Exception ex)
                                {
                                    ExceptionsManager.Publish(ex, getClass().getSimpleName(), "Picture.PopupMenuItemClick");
                                }

                                return false;
                            }
                        });

                        try
                        {
                            Field[] fields = mnu.getClass().getDeclaredFields();
                            for (Field field : fields)
                            {
                                if ("mPopup".equals(field.getName()))
                                {
                                    field.setAccessible(true);
                                    Object menuPopupHelper = field.get(mnu);
                                    Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                                    Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                                    setForceIcons.invoke(menuPopupHelper, true);
                                    break;
                                }
                            }
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }

                        mnu.show();
                    }
                    catch (Exception ex)
                    {

                    }
                }
            });


            // Load the image
            loadImage();
        }
        catch(Exception ex)
        {
            ExceptionsManager.Publish(ex, getClass().getSimpleName(), "InitControls", false);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        try
        {
            // Shows the Up arrow; if the activity has no support action bar this throws, the error
            // is published, and the menu is still reported as created.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        catch (Exception ex)
        {
            ExceptionsManager.Publish(ex, getClass().getSimpleName(), "onCreateOptionsMenu", false);
        }

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The Up arrow behaves like btnLeft and finishes without a result.
        if (item.getItemId() == android.R.id.home)
        {
            finish();
        }

        return true;
    }


    public void btnSave_Click()
    {
        try
        {
            // Captures the pad container rather than the DrawingView, so the background photo and
            // the strokes end up in one image. If screenShot returns null nothing is saved and the
            // screen stays open.
            final Bitmap bitmap = screenShot((LinearLayout)findViewById(R.id.activity_drawing_pad));
            if(bitmap != null)
            {
                saveImage(bitmap, "test");
            }
        }
        catch (Exception ex)
        {
            ExceptionsManager.Publish(ex, getClass().getSimpleName(), "btnSave_Click", false);
        }
    }


    public Bitmap screenShot(View view)
    {
        Bitmap bitmap = null;

        try
        {
            // The bitmap matches the view's current size, e.g. a 1080 x 1600 pad gives a 1080 x
            // 1600 image; a zero width or height makes createBitmap throw, which is published, and
            // null is returned.
            bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);
        }
        catch (Exception ex)
        {
            ExceptionsManager.Publish(ex, getClass().getSimpleName(), "screenShot", false);
        }

        return bitmap;
    }


    private void loadImage()
    {
        try
        {
            // A null filePath makes the File constructor throw NullPointerException, which the
            // catch below publishes, leaving the pad without an image.
            File imgFile = new File(filePath);
            // A local file takes precedence; the URL is tried only when no file exists yet.
            if(imgFile.exists())
            {
                Uri selectedImage = Uri.fromFile(imgFile);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = false;
                InputStream is = getContentResolver().openInputStream(selectedImage);
                Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
                is.close();
                Drawable d = new BitmapDrawable(getResources(), bitmap);
                mDrawingPad.setBackground(d);
            }
            else if(!originalUrl.equals(""))
            {
                // The download runs on a single background thread, and only setBackground is
                // posted to the main looper because views must be changed on the UI thread.
                // Calling shutdown right after execute still lets the queued task run, then ends
                // the thread. A null bitmap or a failed download leaves the pad blank with nothing
                // reported.
                ExecutorService executor = Executors.newSingleThreadExecutor();
                Handler handler = new Handler(Looper.getMainLooper());
                executor.execute(() -> {
                    try
                    {
                        Bitmap bitmap = new ImageLoader(Registry.GetInstance().getApplicationContext()).GetBitmap(originalUrl);
                        if(bitmap != null)
                        {
                            Drawable d = new BitmapDrawable(getResources(), bitmap);

                            handler.post(() -> {
                                mDrawingPad.setBackground(d);
                            });
                        }
                    }
                    catch (Exception ex)
                    {

                    }
                });
                executor.shutdown();
            }
        }
        catch (Exception ex)
        {
            ExceptionsManager.Publish(ex, getClass().getSimpleName(), "loadImage", false);
        }
    }


    /* Save the screen shot to the output file path */
    private void saveImage(Bitmap bitmap, String name)
    {
        try
        {
            Environment.getExternalStorageDirectory().toString();
            // Any existing file at the target path is deleted first, so the caller's file is
            // replaced, not appended to.
            File mFolder = new File(filePath);

            if(mFolder.exists())
                mFolder.delete();

            try
            {
                // JPEG at quality 90. If writing fails, the error is only printed, and no result
                // is sent.
                FileOutputStream os = new FileOutputStream(mFolder);
                // compress reports false when it could not encode; that is turned into an
                // exception so the catch below aborts without sending a result.
                boolean bSaved = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
                os.flush();
                os.close();
                if(!bSaved)
                    throw new Exception("JPEG not written");
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                return;
            }

            try
            {
                final Intent resultData = new Intent();
                final Bundle extras = new Bundle ();
                // The caller reads the saved path from the "FilePath" extra; this step is reached
                // only after a successful write.
                extras.putString ("FilePath", mFolder.getPath());
                resultData.putExtras(extras);
                setResult(RESULT_OK, resultData);
                finish();
            }
            catch (Exception ex)
            {
                ExceptionsManager.Publish(ex, getClass().getSimpleName(), "saveImage_2", false);
            }
        }
        catch (Exception ex)
        {
            ExceptionsManager.Publish(ex, getClass().getSimpleName(), "saveImage", false);
        }
    }


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        try
        {
            if(requestCode == 100)
            {
                // Any result code other than the value of enumActivityResult.NONE is treated as a
                // capture, so whether the temp file can actually be read decides the outcome
                // below.
                if(resultCode != enumActivityResult.NONE.getValue())
                {
                    // Waits 700 ms, then makes up to 4 read attempts with 1000 ms after each
                    // failure but the last, since the camera app may not have finished writing the
                    // file. At worst this blocks for 700 + 3 x 1000 = 3700 ms.
                    SystemClock.sleep(700);

                    int nRetries = 0;

                    while(nRetries < 4)
                    {
                        try
                        {
                            // If tempFilePath is null the File constructor throws, which counts as
                            // a failed attempt just like an unreadable file.
                            Uri selectedImage = Uri.fromFile(new File(tempFilePath));
                            InputStream is = getContentResolver().openInputStream(selectedImage);

                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeStream(is, null, options);
                            is.close();

                            BitmapFactory.Options opts = new BitmapFactory.Options();
                            opts.inDensity = 72;
                            InputStream is2 = getContentResolver().openInputStream(selectedImage);
                            Bitmap bpImage = BitmapFactory.decodeStream(is2, null, opts);
                            is2.close();

                            try
                            {
                                // Rotate the original bitmap
                                ExifInterface exif = new ExifInterface(tempFilePath);
                                int exifTF = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                                bpImage = rotateBitmap(bpImage, exifTF);
                            }
                            catch(Exception ignored)
                            {

                            }

                            Drawable d = new BitmapDrawable(getResources(), bpImage);

                            mDrawingPad.setBackground(d);

                            // Delete temp file
                            final File tempFile = new File(tempFilePath);
                            // The temp file is deleted only after its bitmap has been decoded;
                            // from then on the photo exists only as the pad background.
                            if(tempFile.exists())
                                tempFile.delete();

                            // Setting the counter to 4 ends the loop after a success.
                            nRetries = 4;
                        }
                        catch (Exception ex)
                        {
                            // Trace: failures on attempts 1 to 3 raise the count to 1, 2 and 3 and
                            // sleep; a fourth failure raises it to 4, publishes the error and
                            // leaves the pad unchanged.
                            if(++nRetries < 4)
                            {
                                SystemClock.sleep(1000);
                            }
                            else
                            {
                                ExceptionsManager.Publish(ex, getClass().getSimpleName(), "onActivityResult_LoadingPicture");
                            }
                        }
                    }
                }
            }
            else if (requestCode == 101)
            {
                // The gallery result is used only on RESULT_OK; a cancelled pick changes nothing.
                if (resultCode == RESULT_OK)
                {
                    Bitmap bpImage = null;

                    try
                    {
                        // A RESULT_OK with a null intent makes data.getData throw, which is
                        // published by the catch below.
                        Uri selectedImage = data.getData();
                        InputStream is = getContentResolver().openInputStream(selectedImage);

                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeStream(is, null, options);
                        is.close();

                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        opts.inDensity = 72;
                        InputStream is2 = getContentResolver().openInputStream(selectedImage);
                        bpImage = BitmapFactory.decodeStream(is2, null, opts);
                        is2.close();

                        // The MediaStore DATA column is queried only to find a file path for
                        // reading EXIF; if the cursor is null or empty, or the path can't be
                        // opened, the picture is shown without rotation.
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};
                        Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);

                        if (cursor != null)
                        {
                            if(cursor.moveToFirst())
                            {
                                try
                                {
                                    String pathToImage = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
                                    ExifInterface exif = new ExifInterface(pathToImage);
                                    int exifTF = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                                    bpImage = rotateBitmap(bpImage, exifTF);
                                }
                                catch (Exception ignored)
                                {

                                }
                            }
                            cursor.close();
                        }

                        // Load the image
                        BitmapDrawable d = new BitmapDrawable(getResources(), bpImage);
                        mDrawingPad.setBackground(d);
                    }
                    catch (Exception ex)
                    {
                        ExceptionsManager.Publish(ex, getClass().getSimpleName(), "onActivityResult_LoadingPicture");
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ExceptionsManager.Publish(ex, getClass().getSimpleName(), "onActivityResult");
        }
    }


    /**
     * Applies an EXIF orientation value to a bitmap and returns the result. When a transform is
     * needed a new bitmap is built and the input is recycled, so callers must use only the
     * returned bitmap. NORMAL, UNDEFINED and unlisted values return the input unchanged. If
     * building the new bitmap runs out of memory, the error is published and the input is returned
     * unrotated and not recycled.
     */
    public static Bitmap rotateBitmap(Bitmap original, int orientation)
    {
        Bitmap rotatedBitmap = null;

        try
        {
            Matrix matrix = new Matrix();

            switch (orientation) {
                case ExifInterface.ORIENTATION_NORMAL:
                    rotatedBitmap = original;
                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                    // flip along the vertical axis
                    matrix.setScale(-1, 1);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    matrix.setRotate(180f);
                    break;
                // Rotating 180 degrees and then mirroring left to right gives the same result as a
                // top-to-bottom flip.
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    matrix.setRotate(180f);
                    matrix.postScale(-1, 1);
                    break;
                // TRANSPOSE is a 90 degree turn followed by a left-right mirror; TRANSVERSE below
                // uses -90 degrees with the same mirror.
                case ExifInterface.ORIENTATION_TRANSPOSE:
                    matrix.setRotate(90f);
                    matrix.postScale(-1, 1);
                    break;
                // Example: a 4000 x 3000 landscape bitmap tagged ROTATE_90 comes back as 3000 x
                // 4000.
                case ExifInterface.ORIENTATION_ROTATE_90:
                    matrix.setRotate(90f);
                    break;
                case ExifInterface.ORIENTATION_TRANSVERSE:
                    matrix.setRotate(-90f);
                    matrix.postScale(-1, 1);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    matrix.setRotate(-90f);
                    break;
                default:
                    rotatedBitmap = original;
            }

            if (rotatedBitmap == null)
            {
                // Rotate the bitmap.
                try
                {
                    // Passing true filters the pixels when the matrix is applied; the old bitmap
                    // is recycled only after the new one exists.
                    rotatedBitmap = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);
                    original.recycle();
                    original = rotatedBitmap;
                }
                catch (OutOfMemoryError e)
                {
                    ExceptionsManager.Publish(new Exception(e.getMessage()), "FormBuilder", "rotateBitmap_1");
                    e.printStackTrace();
                }
            }
            else
            {
                original = rotatedBitmap;
            }
        }
        catch (Exception e)
        {
            ExceptionsManager.Publish(e, "PhotoDrawCapture", "rotateBitmap_2");
            e.printStackTrace();
        }

        return original;
    }


}
