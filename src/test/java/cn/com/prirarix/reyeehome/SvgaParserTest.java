/*
 * Checks that NewSVGAParser loads an animation name from the raw resource of that name: "loading"
 * completes once, while "nothere" produces no callback at all, neither onComplete nor onError.
 * Runs on Robolectric without the app test base.
 */
package cn.com.prirarix.reyeehome;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import bang.svga.player.NewSVGAParser;

import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SvgaParserTest {

    @Test
    public void parseLoadsTheRawAnimationUnderItsCacheKeyAndSkipsAMissingOne() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        List<Object> completed = new ArrayList<>();
        SVGAParser.ParseCompletion completion = new SVGAParser.ParseCompletion() {
            public void onComplete(SVGAVideoEntity videoItem) {
                completed.add(videoItem);
            }

            public void onError() {
                completed.add("error");
            }
        };
        // The assertions follow the calls with no wait, so the completion must already have been
        // delivered when parse returns.
        new NewSVGAParser(app).parse("loading", completion);
        new NewSVGAParser(app).parse("nothere", completion);

        assertEquals(1, completed.size());
        SVGAVideoEntity entity = (SVGAVideoEntity) completed.get(0);
        byte[] md5 = MessageDigest.getInstance("MD5").digest("file:///assets/loading".getBytes("UTF-8"));
        assertEquals(String.format("%032x", new BigInteger(1, md5)), entity.cacheKey);
        InputStream raw = app.getResources().openRawResource(R.raw.loading);
        // available() is taken as the whole resource length; the parsed entity must hold exactly
        // those bytes.
        byte[] expected = new byte[raw.available()];
        assertTrue(raw.read(expected) > 0);
        assertArrayEquals(expected, entity.data);
    }
}
