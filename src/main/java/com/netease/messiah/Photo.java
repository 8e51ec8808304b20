/*
 * Lets the user pick a photo from the camera or from the gallery, optionally crops it, and reports
 * the result to native game code as a saved JPEG path plus its width and height. The expected call
 * order is: construct with the activity, then initialize() to register natives, then initPath() to
 * prepare directories. Optionally call setMaxClipSize and setSelectPhotoType, then selectPhoto()
 * to show a chooser dialog. Every launched request comes back through onActivityResult, which must
 * be fed the activity's results. Camera and picker results either go straight to a saved JPEG
 * (no-clip mode) or through a crop activity whose output is decoded, rotated by EXIF, scaled and
 * compressed. All outcomes end in OnGetPhotoPathCallback, where an empty path with 0,0 means
 * cancel or failure; the shared capture and crop files carry images between these steps.
 */
package com.netease.messiah;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;

import androidx.exifinterface.media.ExifInterface;

import com.netease.game.MessiahNativeActivity;
import com.soundcloud.android.crop.Crop;
import com.soundcloud.android.crop.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Photo {
    /**
     * Request code for the ACTION_GET_CONTENT picker. onActivityResult treats it the same as
     * Crop.REQUEST_PICK, which arrives instead when the fallback Crop.pickImage launch is used.
     */
    private static final int REQUEST_PHOTO_PICKER = 9001;

    /**
     * Static so that the static initPath can reach the activity. Each constructor call overwrites
     * it, so it always refers to the activity of the most recent Photo.
     */
    private static Activity m_activity;
    /**
     * Set to the last constructed Photo. initPath dereferences it directly, so calling initPath
     * before any constructor fails with a NullPointerException.
     */
    public static Photo instance;

    /**
     * Directory for the final photo-N.jpg outputs, built by initPath as path +
     * "/LocalData/capture_img". It stays null until then.
     */
    private String m_pick_root = null;
    /**
     * Full-size camera output, reused to hold a rotated or downsampled PNG before cropping and to
     * hold a copy of a picked image in the fallback path. It is null unless initPath succeeded.
     */
    private File m_captureFile = null;
    /**
     * Destination that the crop activity writes into, placed in the app cache dir. It is deleted
     * after a successful crop and before each new selection.
     */
    private File m_cropFile = null;
    /**
     * True only after initPath created every needed directory; while false, selectPhoto reports
     * failure at once without showing a dialog.
     */
    private boolean m_enable = false;
    /**
     * Set on every selectPhoto call: true when cropType is 1, in which case the crop is forced to
     * a 1:1 ratio.
     */
    private boolean m_asSquare = true;
    /**
     * Set on every selectPhoto call: true when cropType is -1, in which case camera and picker
     * results are saved without any crop step.
     */
    private boolean m_withoutClip = false;
    /**
     * Limits applied only to cropped results: they are the decode target, the per-dimension clamp,
     * and the inputs to the JPEG quality formula. The no-clip paths use a fixed 4096 instead.
     */
    private int m_maxWidth = 2048;
    private int m_maxHeight = 2048;

    /**
     * Request code for the camera intent, compared against requestCode in onActivityResult.
     */
    private int REQUEST_CAPTURE = 4096;

    /**
     * Bumped once per selectPhoto call and used to name the output photo-N.jpg, so the first
     * selection writes photo-2.jpg and later ones write distinct files.
     */
    private int m_no   = 1;
    // 1: 仅相机, 2: 仅相册, 3: 两者皆可
    private int m_Type = 3;

    /**
     * Stores the activity and registers itself as the shared instance. On Android 7.0+ it also
     * installs a VM policy when the app targets N or higher.
     */
    public Photo(Activity activity) {
        m_activity = activity;
        instance = this;
        Log.d("Messiah Photo", String.format("Photo REQUEST_CAPTURE: %d", REQUEST_CAPTURE));
        
        // Android 7.0+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (m_activity.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.N) {
                detectFileUriExposure();
            }
        }
    }

    /**
     * Returns the shared instance as set by the last constructor call, which may be null if none
     * ran; a null result is only logged.
     */
    public static Photo getInstance() {
        Log.d("Messiah Photo", "getInstance");
        if (instance == null)
            Log.d("Messiah Photo", "instance is null");
        return instance;
    }

    /**
     * Installs a VM policy built from a fresh builder at the point of the setVmPolicy call,
     * replacing whatever VM policy was active before.
     */
    public void detectFileUriExposure()   {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
    }

    /**
     * Registers this class with native code; the static block below has already loaded the library
     * that the native method resolves from.
     */
    public void initialize()   {        
        NativeRegisterClass();
    }

    /**
     * Enables the feature and prepares the capture and crop files. Any directory that cannot be
     * created turns m_enable off, so selectPhoto will then answer with an empty path.
     */
    public static void initPath(String path) {
        instance.m_enable = true;
        instance.m_pick_root = path + "/LocalData/capture_img";
        Log.d("Messiah Photo", String.format("Photo m_pick_root: %s", instance.m_pick_root));

        File root;
        // Below Android 11 the camera file lives under m_pick_root. From Android 11 on it goes in
        // the public Pictures directory, while final photo-N.jpg files still go to m_pick_root,
        // which onActivityResult creates on demand.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.R){
            root = new File(instance.m_pick_root);
        } else{
            root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        }

        if(!root.exists()) {
            root.mkdirs();
            if(!root.exists()) {
                instance.m_enable = false;
                Log.d("Messiah Photo", String.format("Fail to mkdirs: %s", root.getPath()));
            }
        }

        // The crop destination lives in the cache dir, so that directory must exist as well.
        if(!m_activity.getCacheDir().exists()) {
            m_activity.getCacheDir().mkdirs();
            if(!m_activity.getCacheDir().exists()) {
                instance.m_enable = false;
                Log.d("Messiah Photo", String.format("Fail to mkdirs: %s", m_activity.getCacheDir().getPath()));
            }
        }

        // The files are assigned only when both directories are usable; otherwise they stay null,
        // and selectPhoto's early return keeps them from being used.
        if (instance.m_enable) {
            instance.m_captureFile =  new File(root,  "messiah_capture.jpg");						
            instance.m_cropFile =  new File(m_activity.getCacheDir(), "cropped");						
            Log.d("Messiah Photo", String.format("Photo capture file: %s", instance.m_captureFile.getPath()));
        }
    }

    /**
     * Both limits must be positive or the call is ignored entirely; for example, (0, 1024) keeps
     * the 2048x2048 defaults.
     */
    public void setMaxClipSize(int width, int height) {
         if (width > 0 && height > 0) {
            m_maxWidth = width;
            m_maxHeight = height;
         }
    }

    /**
     * Any value outside 1..3 falls back to 3, which shows both camera and library buttons.
     */
    public void setSelectPhotoType(int type) {
        if( type >= 1 && type <= 3) {
            m_Type = type;
        } else{
            m_Type = 3;
        }
    }

    /**
     * cropType 1 gives a square crop, -1 gives no crop at all, and any other value crops at the
     * source image's own aspect ratio. The result arrives later through onActivityResult and the
     * native callback.
     */
    public void selectPhoto(int cropType) {
        Log.d("Messiah Photo", String.format("Photo selectPhoto"));
        
        if(!m_enable) {
            OnGetPhotoPathCallback("", 0, 0);
            return;            
        }
       
        // Advancing the counter here gives each selection its own output file name.
        m_no++;
        m_asSquare   = (cropType == 1);
        m_withoutClip = (cropType == -1);

        // The dialog cannot be cancelled, so the only ways out are its buttons; Cancel reports an
        // empty path so the native side is never left waiting.
        AlertDialog.Builder builder = new AlertDialog.Builder(m_activity, R.style.MessiahAlertDialogStyle)
                .setTitle(R.string.messiah_pick_image)
                .setIcon(R.drawable.ic_launcher)
                .setCancelable(false)
                .setNegativeButton(R.string.messiah_cancel, new DialogInterface.OnClickListener() {
                    @Override
                        public void onClick(DialogInterface dialog, int which) {
                            OnGetPhotoPathCallback("", 0, 0);
                        }
                });

		// The camera button is offered for type 1 (camera only) or type 3 (both).
		if( m_Type == 1 || m_Type == 3) { 
                    builder.setPositiveButton(R.string.messiah_pick_from_camera, new DialogInterface.OnClickListener() {
                            @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Passing EXTRA_OUTPUT makes the camera app write the full
                                    // image into m_captureFile, which the REQUEST_CAPTURE branch
                                    // then reads. If no activity handles the intent, or the launch
                                    // throws, an empty path is reported.
                                    Uri captureFileUri = MessiahNativeActivity.getUriFromFile(m_captureFile);
                                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    if(intent.resolveActivity(m_activity.getPackageManager()) != null) {
                                        intent.putExtra(MediaStore.EXTRA_OUTPUT,captureFileUri );
                                        Log.d("Messiah Photo", String.format("Photo messiah_pick_from_camera: %d", REQUEST_CAPTURE));
                                        try {
                                            m_activity.startActivityForResult(intent, REQUEST_CAPTURE);
                                        }
                                        catch(Exception e) {
                                            e.printStackTrace();
                                            OnGetPhotoPathCallback("", 0, 0);
                                        }		                                     
                                    } else {
                                        OnGetPhotoPathCallback("", 0, 0);
                                    }
                                }
                        });
                }
		// The library button is offered for type 2 (library only) or type 3 (both).
		if( m_Type == 2 || m_Type == 3) { 
                    builder.setNeutralButton(R.string.messiah_pick_from_library, new DialogInterface.OnClickListener() {
                            @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Log.d("Messiah Photo", String.format("Photo messiah_pick_from_library"));
                                    launchPhotoPicker();
                                }
                        });
                }


	    // The leftover crop and capture files are deleted on the UI thread before the dialog
	    // appears, so the exists() checks in onActivityResult only see files written for this
	    // selection.
	    m_activity.runOnUiThread(new Runnable() {
		    @Override
			public void run() {
                            if(m_cropFile.exists()) {
                                m_cropFile.delete();
                            }
                            if(m_captureFile.exists()) {
                                m_captureFile.delete();
                            }
			    AlertDialog alert = builder.create();
			    alert.show();
	        }
	    });			
        
    }
	
    /**
     * Picks the smallest power-of-two decode divisor that makes both dimensions fit the request.
     * For example, a 4000x3000 image with a 2048x2048 request fails at 1 (3000 > 2048) and fits at
     * 2 (2000x1500), so it returns 2. Non-positive requests return 1.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        if (reqWidth > 0 && reqHeight > 0) {
            final int height = options.outHeight;
            final int width = options.outWidth;
            int inSampleSize = 1;
            while (true) {
                // The loop also stops once either scaled side reaches 1 or less, so it ends even
                // for tiny limits. It stops at once when bounds decoding failed and the dimensions
                // are negative.
                if ((height / inSampleSize) <= reqHeight && (width / inSampleSize) <= reqWidth
                    || (height / inSampleSize) <= 1 || (width / inSampleSize) <= 1) {
                    break;
                }
                inSampleSize *= 2;
            }
            
            Log.d("Messiah Photo", String.format("inSampleSize: %d", inSampleSize));
            return inSampleSize;
        }      
        
        return 1;
    }

    /**
     * Reads only the image bounds (inJustDecodeBounds) and sets the crop aspect to the full image
     * size, e.g. 4000x3000 gives a 4:3 crop frame.
     */
    public static Crop cropWithAspect(Context context, Uri source, Crop crop)
        throws IOException {

        BitmapFactory.Options options = new BitmapFactory.Options();
        InputStream inputStream = context.getContentResolver().openInputStream(source);
        options.inJustDecodeBounds = true;        
        BitmapFactory.decodeStream(inputStream, null, options);       
        inputStream.close();
        return crop.withAspect(options.outWidth, options.outHeight);
        
    }
	
    /**
     * Opens the source twice: first to read bounds, then to decode with the computed inSampleSize,
     * because a content stream cannot be rewound. The result can be null if decoding fails.
     */
    public static Bitmap decodeSampledBitmapFromUri(Context context, Uri source, int reqWidth, int reqHeight)
        throws IOException {

        BitmapFactory.Options options = new BitmapFactory.Options();
        InputStream inputStream = context.getContentResolver().openInputStream(source);
        options.inJustDecodeBounds = true;        
        BitmapFactory.decodeStream(inputStream, null, options);       
        inputStream.close();      
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        inputStream = context.getContentResolver().openInputStream(source);
        Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
        inputStream.close();
        return bitmap;  
    }

    // 仅在需要缩小或需要旋转时解码，否则返回 null
    public static Bitmap tryDownsampleBitmapFromUri(Context context, Uri source, int reqWidth, int reqHeight)
        throws IOException {

        // Reads the EXIF orientation and the bounds first, then decodes only when there is work to
        // do. A null result tells the caller the original file can be cropped as is.
        BitmapFactory.Options options = new BitmapFactory.Options();
        InputStream inputStream = context.getContentResolver().openInputStream(source);
    
        ExifInterface exif = new ExifInterface(inputStream);
        int orientation = exif.getAttributeInt(
                ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL
            );
        // Reading the EXIF data consumed the stream, so the bounds are read from a fresh one.
        inputStream.close();
        inputStream = context.getContentResolver().openInputStream(source);
    
        options.inJustDecodeBounds = true;        
        BitmapFactory.decodeStream(inputStream, null, options);       
        inputStream.close();      
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);		
        // With no downsampling needed and no 90, 180 or 270 rotation, nothing is decoded. Other
        // orientation values, such as the mirror flags, also count as nothing to do.
        if(options.inSampleSize  <= 1 && orientation != ExifInterface.ORIENTATION_ROTATE_90 
           && orientation != ExifInterface.ORIENTATION_ROTATE_180
           && orientation != ExifInterface.ORIENTATION_ROTATE_270)  return null;
    
        options.inJustDecodeBounds = false;
        inputStream = context.getContentResolver().openInputStream(source);
        Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
        inputStream.close();
        return bitmap; 
    }
    
    /**
     * Reopens the source to read the EXIF orientation and returns a rotated copy for 90, 180 or
     * 270. For every other value it returns the same bitmap, and a null stream also returns it
     * unchanged.
     */
    private static Bitmap rotateImageIfRequired(Context context, Bitmap img, Uri selectedImage) throws IOException {

        InputStream input = context.getContentResolver().openInputStream(selectedImage);
        if (input == null) {
            return img;
        }
        ExifInterface ei = new ExifInterface(input);
        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        input.close();

        Log.d("Messiah Photo", String.format("rotateImageIfRequired-orientation: %d", orientation));

        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return rotateImage(img, 90);
            case ExifInterface.ORIENTATION_ROTATE_180:
                return rotateImage(img, 180);
            case ExifInterface.ORIENTATION_ROTATE_270:
                return rotateImage(img, 270);
            default:
                return img;
        }
    }
    
    /**
     * Builds a rotated, filtered copy and recycles the input. Callers must use only the returned
     * bitmap, as the REQUEST_* branches do by reassigning their variable.
     */
    private static Bitmap rotateImage(Bitmap img, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap rotatedImg = Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, true);
        img.recycle();
        return rotatedImg;
    }
    
    /**
     * Prefers the system content picker. If that launch throws, it tries the crop library's
     * picker, and only if both fail does it report an empty path.
     */
    private void launchPhotoPicker() {
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            Log.d("Messiah Photo", "Using ACTION_GET_CONTENT for photo picking");
            
            m_activity.startActivityForResult(intent, REQUEST_PHOTO_PICKER);
        } catch (Exception e) {
            Log.e("Messiah Photo", "Failed to launch photo picker", e);
            // 如果失败，尝试使用原有的Crop库方式
            try {
                Crop.pickImage(m_activity);
            } catch (Exception e2) {
                Log.e("Messiah Photo", "Failed to launch legacy picker too", e2);
                OnGetPhotoPathCallback("", 0, 0);
            }
        }
    }
       
    /**
     * Dispatches on request code and returns false only for codes this class did not start. The
     * capture and picker branches lead either to a saved file or to a crop activity, whose
     * REQUEST_CROP result produces the final file.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent result) {
        Log.d("Messiah Photo", String.format("Photo onActivityResult %d %d", requestCode, resultCode));
		boolean is_handled = false;
        
        if(requestCode == REQUEST_CAPTURE) {
            Log.d("Messiah Photo", String.format("Photo REQUEST_CAPTURE %d", resultCode));
            if(resultCode == Activity.RESULT_OK) {
                try {
                    // Runs only if the camera actually wrote the file and initPath had assigned
                    // the crop file.
                    if(m_captureFile.exists()&&m_cropFile!=null) {
                        Uri captureFileUri = null;
                        // No-clip mode saves the whole photo, decoded at up to 4096 per side and
                        // rotated upright, as photo-N.jpg at full quality.
                        if(m_withoutClip) {
							captureFileUri  = Uri.fromFile(m_captureFile);

                            Bitmap bitmap = decodeSampledBitmapFromUri(m_activity, captureFileUri, 4096, 4096);
                            if (bitmap == null) return false;                          
                            bitmap = rotateImageIfRequired(m_activity, bitmap, captureFileUri);
                            String path;
                            // The name uses the counter set by selectPhoto, so it matches the file
                            // that selection expects.
                            String fileName = String.format("photo-%d.jpg", m_no);
                            File f = new File(m_pick_root, fileName );
                            if(f.exists()) {
                                f.delete();
                            } else {
                                File pathf = f.getParentFile();
                                if(!pathf.exists()) {
                                    pathf.mkdirs();
                                }
                            }
                            path = f.getAbsolutePath();
                            int width = bitmap.getWidth();
                            int height = bitmap.getHeight();
                            Log.d("Messiah Photo", String.format("Origin: %d %d %d", width, height, bitmap.getByteCount()));

                            // Scaling to the bitmap's own size can hand back the source bitmap
                            // itself. The equals check keeps that shared bitmap from being
                            // recycled before it is compressed.
                            Bitmap scaleBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
                            if(bitmap != null && !bitmap.equals(scaleBitmap) && !bitmap.isRecycled()) {
                                bitmap.recycle();
                            }

                            FileOutputStream out = new FileOutputStream(f);                                                                                                   
                            int quality = 100;
                            scaleBitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);

                            if(scaleBitmap != null && !scaleBitmap.isRecycled()) {
                                scaleBitmap.recycle();
                            }

                            Log.d("Messiah Photo", String.format("OnGetPhotoPathCallback: %s %d %d %d %d", path, width, height, quality, out.getChannel().size()));
                            out.close();
                            OnGetPhotoPathCallback(path, width, height);
                            // The camera file is removed only after the callback, since it is no
                            // longer needed once the JPEG is written.
                            if(m_captureFile.exists()) m_captureFile.delete();
                        }
                        else {
                            // 需要缩小或旋转时，将处理后的图像写回拍照文件再裁剪
                            captureFileUri = Uri.fromFile(m_captureFile);

                            // When the photo needs downsampling or rotation, the processed bitmap
                            // is written back over the capture file as lossless PNG. The crop
                            // activity then reads an upright, bounded image; otherwise the
                            // original file is cropped directly.
                            Bitmap bitmap = tryDownsampleBitmapFromUri(m_activity, captureFileUri, 4096, 4096);
                            if (bitmap != null) {
                                bitmap = rotateImageIfRequired(m_activity, bitmap, captureFileUri);
                                if (m_captureFile.exists())
                                    m_captureFile.delete();
                                FileOutputStream out = new FileOutputStream(m_captureFile);
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                                if (!bitmap.isRecycled()) {
                                    bitmap.recycle();
                                }
                                out.close();
                                captureFileUri = Uri.fromFile(m_captureFile);
                            }
                            
                            Uri destinationFileUri = Uri.fromFile(m_cropFile);
                            if(captureFileUri != null && destinationFileUri != null) {
                                // The crop source is the capture file and the output is
                                // m_cropFile, with either a square ratio or the image's own ratio.
                                // Its result returns as Crop.REQUEST_CROP.
                                Crop crop = Crop.of(captureFileUri, destinationFileUri);
                                if(crop != null) {
                                    if( m_asSquare ) {
									crop = crop.asSquare(); 
								} 
								else {
									crop = cropWithAspect(m_activity, captureFileUri, crop);  
								}
							   }
                                if(crop != null) {
                                    crop.start(m_activity);
                                }
							}

                        }
                    }                   
                } catch (Exception e) {
                    e.printStackTrace();
                    OnGetPhotoPathCallback("", 0, 0);
                }
            }
            else {
                OnGetPhotoPathCallback("", 0, 0);
            }
        }
        else if(requestCode == REQUEST_PHOTO_PICKER || requestCode == Crop.REQUEST_PICK) {
            if(resultCode == Activity.RESULT_OK) {
                // 不再复制文件，直接使用源URI进行裁剪
                try {
                    if(m_cropFile != null && result != null) {
                        // This is the same no-clip save as in the camera branch, but the image is
                        // read straight from the picked URI.
                        if(m_withoutClip) {
                            Uri uri = result.getData();
                            Bitmap bitmap = decodeSampledBitmapFromUri(m_activity, uri, 4096, 4096);
                            if (bitmap == null) return false;                          
                            bitmap = rotateImageIfRequired(m_activity, bitmap, uri);
                            String path;
                            String fileName = String.format("photo-%d.jpg", m_no);
                            File f = new File(m_pick_root, fileName );
                            if(f.exists()) {
                                f.delete();
                            } else {
                                File pathf = f.getParentFile();
                                if(!pathf.exists()) {
                                    pathf.mkdirs();
                                }
                            }
                            path = f.getAbsolutePath();
                            int width = bitmap.getWidth();
                            int height = bitmap.getHeight();
                            Log.d("Messiah Photo", String.format("Origin: %d %d %d", width, height, bitmap.getByteCount()));

                            Bitmap scaleBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
                            if(bitmap != null && !bitmap.equals(scaleBitmap) && !bitmap.isRecycled()) {
                                bitmap.recycle();
                            }

                            FileOutputStream out = new FileOutputStream(f);                                                                                                   
                            int quality = 100;
                            scaleBitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);

                            if(scaleBitmap != null && !scaleBitmap.isRecycled()) {
                                scaleBitmap.recycle();
                            }

                            Log.d("Messiah Photo", String.format("OnGetPhotoPathCallback: %s %d %d %d %d", path, width, height, quality, out.getChannel().size()));
                            out.close();
                            OnGetPhotoPathCallback(path, width, height);
                            return true;
                        }
                        else {
                            // 直接使用选择的图片URI进行裁剪
                            // 如果是 file:// 协议，转换为 FileProvider URI
                            Uri pickedUri = result.getData();
                            if (pickedUri != null && "file".equals(pickedUri.getScheme())) {
                                // 对于 file:// URI，需要通过 FileProvider 处理
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    pickedUri = MessiahNativeActivity.getUriFromFile(new File(pickedUri.getPath()));
                                    Log.d("Messiah Photo", "Converted file:// to content:// via FileProvider");
                                }
                            }
                            final Uri srcUri = pickedUri;
                            
                            try {
                                Uri destinationFileUri = Uri.fromFile(m_cropFile);
                                
                                // Starts the crop library's activity directly, with the picked
                                // URI, the output file and a read grant, rather than copying the
                                // image first. Its result comes back as Crop.REQUEST_CROP.
                                Intent cropIntent = new Intent(m_activity, CropImageActivity.class);
                                cropIntent.setData(srcUri);
                                cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, destinationFileUri);
                                cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                
                                if(m_asSquare) {
                                    cropIntent.putExtra("aspect_x", 1);
                                    cropIntent.putExtra("aspect_y", 1);
                                } else {
                                    // 读取图片尺寸作为裁剪比例
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    options.inJustDecodeBounds = true;
                                    InputStream is = m_activity.getContentResolver().openInputStream(srcUri);
                                    BitmapFactory.decodeStream(is, null, options);
                                    if(is != null) is.close();
                                    
                                    cropIntent.putExtra("aspect_x", options.outWidth);
                                    cropIntent.putExtra("aspect_y", options.outHeight);
                                }
                                
                                m_activity.startActivityForResult(cropIntent, Crop.REQUEST_CROP);
                                Log.d("Messiah Photo", "Direct crop launched instantly (no file copy), API=" + Build.VERSION.SDK_INT);
                                return true;
                            } catch (Exception e) {
                                // If the direct launch throws, the picked stream is copied into
                                // m_captureFile on a worker thread so the UI thread is not
                                // blocked, and the crop is then started from that file.
                                Log.e("Messiah Photo", "Direct crop failed, fallback to copy file", e);
                                
                                // 回退到文件复制方案
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            if(m_captureFile.exists()) {
                                                m_captureFile.delete();
                                            }
                                            InputStream is = m_activity.getContentResolver().openInputStream(srcUri);
                                            if(is != null) {
                                                FileOutputStream fos = new FileOutputStream(m_captureFile);
                                                // The copy reads in 64 KB chunks until read returns
                                                // -1, writing exactly len bytes each time.
                                                byte[] buf = new byte[65536];  // 64KB 缓冲
                                                int len;
                                                while((len = is.read(buf)) != -1) {
                                                    fos.write(buf, 0, len);
                                                }
                                                is.close();
                                                fos.close();
                                            }
                                            
                                            Uri inputFileUri = Uri.fromFile(m_captureFile);
                                            Uri destinationFileUri = Uri.fromFile(m_cropFile);
                                            if(inputFileUri != null && destinationFileUri != null) {
                                                Crop crop = Crop.of(inputFileUri, destinationFileUri);
                                                if(crop != null) {
                                                    if(m_asSquare) {
                                                        crop = crop.asSquare();
                                                    } else {
                                                        crop = cropWithAspect(m_activity, inputFileUri, crop);
                                                    }
                                                }
                                                final Crop finalCp = crop;
                                                // Starting an activity has to happen on the UI
                                                // thread, so the prepared Crop is posted back to it.
                                                m_activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if(finalCp != null) {
                                                            finalCp.start(m_activity);
                                                        }
                                                    }
                                                });
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                            // Errors on the worker thread are reported through the
                                            // callback on the UI thread, matching the thread the
                                            // other callback paths use.
                                            m_activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    OnGetPhotoPathCallback("", 0, 0);
                                                }
                                            });
                                        }
                                    }
                                }).start();
                                // Returns true at once; the copy and crop launch finish later on
                                // the worker thread.
                                return true;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    OnGetPhotoPathCallback("", 0, 0);
                }
            }
            else {
                OnGetPhotoPathCallback("", 0, 0);
            }
        }
        else if(requestCode == Crop.REQUEST_CROP) {
            Log.d("Messiah Photo", String.format("Photo REQUEST_CROP %d", resultCode));
            if(resultCode == Activity.RESULT_OK) {
                try {
                    Uri uri = Crop.getOutput(result);
                    // The decode divisor is computed against m_maxWidth x m_maxHeight, so a
                    // 3000x3000 crop with 2048 limits decodes at 1500x1500.
                    Bitmap bitmap = decodeSampledBitmapFromUri(m_activity, uri, m_maxWidth, m_maxHeight);
                    if (bitmap == null) return true;                          
                    bitmap = rotateImageIfRequired(m_activity, bitmap, uri);
                    String path;
                    String fileName = String.format("photo-%d.jpg", m_no);
                    File f = new File(m_pick_root, fileName );
                    if(f.exists()) {
                        f.delete();
                    } else {
                        File pathf = f.getParentFile();
                        if(!pathf.exists()) {
                            pathf.mkdirs();
                        }
                    }
					path = f.getAbsolutePath();
                    int width = bitmap.getWidth(); 
                    int height = bitmap.getHeight();
                    Log.d("Messiah Photo", String.format("Origin: %d %d %d", width, height, bitmap.getByteCount()));

                    // Each side is clamped on its own; this matters when rotation swapped the
                    // sides past a non-square limit. For example, 400x800 with 1024x512 limits
                    // becomes 400x512.
                    if(width > m_maxWidth) width = m_maxWidth;
                    if(height > m_maxHeight) height = m_maxHeight;
                    // 动态设置质量：质量随图像分辨率动态变化，大图像质量低，小图像质量高
                    int quality = 100;
                    // Quality falls linearly from 100 at 256x256 output to 70 at the full max
                    // area, and is clamped to the range 70..100. With 2048x2048 limits, 1024x1024
                    // gives endR/beginR = -983040/4128768, so 1 - 0.0714 = 0.9286 and quality 92;
                    // 2048x2048 gives 70. Limits of 256 or less keep 100.
                    if ( m_maxWidth > 256 && m_maxHeight > 256 ) {
                        double beginR = ( m_maxWidth * m_maxHeight - 256.0 * 256.0 );  
                        double endR = ( 256.0 * 256.0 - width * height );
                        quality = (int)( Math.min( 1.0, Math.max( 0.7, 0.3 / beginR * endR + 1.0 ) ) * 100.0 );
                    }
                    
                    Bitmap scaleBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
                    if(bitmap != null && !bitmap.equals(scaleBitmap) && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }

                    FileOutputStream out = new FileOutputStream(f);                                                                                                   
                    scaleBitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);

                    if(scaleBitmap != null && !scaleBitmap.isRecycled()) {
                        scaleBitmap.recycle();
                    }

                    Log.d("Messiah Photo", String.format("OnGetPhotoPathCallback: %s %d %d %d %d", path, width, height, quality, out.getChannel().size()));
                    out.close();
                    OnGetPhotoPathCallback(path, width, height);
                    // After the callback, both intermediate files are removed so the next
                    // selection starts clean.
                    if (m_captureFile.exists()) {
                        m_captureFile.delete();
                    }
                    if(m_cropFile.exists()) m_cropFile.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                    OnGetPhotoPathCallback("", 0, 0);
                }
            }            
            else if (resultCode == Crop.RESULT_ERROR) {				
                Log.d("Messiah Photo", String.format("Photo Crop Error: " + Crop.getError(result).getMessage()));
                OnGetPhotoPathCallback("", 0, 0);
            }
            else {
                OnGetPhotoPathCallback("", 0, 0);
            }
        }
        else {
            // Returns false for request codes not started here, so the caller can pass them on to
            // other handlers.
            return is_handled;
        }
        return true;
    }

    /**
     * Implemented in the native library; OnGetPhotoPathCallback receives either the saved file
     * path with its pixel size, or an empty string with 0,0 on cancel or failure.
     */
    public static native void NativeRegisterClass();
    public static native void OnGetPhotoPathCallback(String path, int w, int h);

    static {
        // Loaded when the class is first used, so the native methods resolve before the
        // constructor or initialize can call them.
        System.loadLibrary("Game");
    }
}
