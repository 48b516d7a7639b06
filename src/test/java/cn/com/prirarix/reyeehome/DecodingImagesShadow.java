/*
 * Stands in for MediaStore.Images.Media.getBitmap under Robolectric by opening the URI through the
 * content resolver and decoding the stream for real. ExampleRunner installs it through @Config.
 */
package cn.com.prirarix.reyeehome;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;

/** MediaStore.Images.Media.getBitmap as Android does it: Robolectric's own never reads the file. */
@Implements(MediaStore.Images.Media.class)
public class DecodingImagesShadow {

    @Implementation
    protected static Bitmap getBitmap(ContentResolver cr, Uri url) throws IOException {
        InputStream input = cr.openInputStream(url);
        // A stream that BitmapFactory cannot decode gives null, which is returned as is.
        Bitmap bitmap = BitmapFactory.decodeStream(input);
        input.close();
        return bitmap;
    }
}
