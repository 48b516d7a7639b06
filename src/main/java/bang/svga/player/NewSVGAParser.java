/*
 * Decodes an SVGA animation stored as a raw resource of the app, and keys it in the SVGAParser
 * cache by the MD5 hex digest of an asset-style URL built from the same name.
 */
package bang.svga.player;

import android.content.Context;
import android.net.Uri;

import com.opensource.svgaplayer.SVGAParser;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * 新版本SVGAParser
 */
public class NewSVGAParser {
    private Context mContext;

    public NewSVGAParser(Context context){
        mContext = context;
    }

    public void parse(String assetName, SVGAParser.ParseCompletion completion) {
        Uri uri = Uri.parse("android.resource://" + mContext.getPackageName() + "/raw/" +assetName);
        try {
            InputStream in = mContext.getContentResolver().openInputStream(uri);
            SVGAParser svgaParser = new SVGAParser(mContext);
            String assetUrl = "file:///assets/" + assetName;//MD5
            svgaParser.decodeFromInputStream(in, buildCacheKey(assetUrl), completion, true);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }
    // cacheKey
    private String buildCacheKey(String url) {
        // The key is built as lower-case hex, two characters per digest byte, giving 32 characters
        // for MD5. If hashing throws, whatever was built so far is returned.
        String cacheKey = "";
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(url.getBytes("UTF-8"));
            byte[] digest = messageDigest.digest();
            for (int i = 0; i < digest.length; ++i) {
                // Masking with 0xFF stops negative bytes from sign-extending. For example, byte -1
                // becomes 255, which gives "ff". Byte 10 gives "a", which the padding below turns
                // into "0a".
                String hx = Integer.toHexString(digest[i] & 0xFF);
                if (hx.length() == 1) {
                    hx = "0" + hx;
                }
                cacheKey = cacheKey + hx;
            }
            return cacheKey;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return cacheKey;
    }

}
