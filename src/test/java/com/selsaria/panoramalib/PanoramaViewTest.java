/*
 * Tests the panorama view end to end. It loads an equirectangular image from HTTP, content and
 * file URIs, cuts it into six cube faces and draws them through the renderer. Source images are
 * made-up PNGs with one colour per cube direction, so each face is checked by its centre colour. A
 * proxy records listener calls into events, FakeGl stands in for GL and records textures, geometry
 * and rotations, and faces are read back through the view's saved state. The last test covers
 * PipedStream and the two sizing helpers.
 */
package com.selsaria.panoramalib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import com.selsaria.panoramalib.example.PanoramaActivity;
import com.selsaria.panoramalib.interfaces.IConstants;
import com.selsaria.panoramalib.interfaces.IPanoramaListener;
import com.selsaria.panoramalib.utils.PanoramaRenderer;
import com.selsaria.panoramalib.utils.PipedStream;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class PanoramaViewTest {

    /**
     * One opaque colour per cube face; any two differ by 255 in at least one channel, so near
     * never confuses them.
     */
    static final int FRONT = 0xFFFF0000, RIGHT = 0xFF00FF00, BACK = 0xFF0000FF, LEFT = 0xFFFFFF00,
            TOP = 0xFFFF00FF, BOTTOM = 0xFF00FFFF;
    /**
     * FACE_KEYS and FACE_COLORS are parallel: index f gives the saved-state key and the colour
     * that face must show.
     */
    static final String[] FACE_KEYS = {"frontBitmap", "backBitmap", "topBitmap", "bottomBitmap", "leftBitmap", "rightBitmap"};
    static final int[] FACE_COLORS = {FRONT, BACK, TOP, BOTTOM, LEFT, RIGHT};

    /**
     * Filled by the recorder proxy in call order, then read by load, await and the assertions.
     */
    final List<String> events = new ArrayList<String>();
    HttpServer server;
    /**
     * A fresh activity per test hosts the views and supplies the content resolver, the cache
     * folder and the preferences.
     */
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @After
    public void stopServer() {
        // Only tests that called serve have a server to stop.
        if (server != null) {
            server.stop(0);
        }
    }

    /** An equirectangular panorama: a colour per 90 degree sector around, and for the top and bottom quarters. */
    static byte[] panorama(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // For width 512, u*8/width gives eighths 0 to 7, and (eighth+1)/2 maps them to
        // 0,1,1,2,2,3,3,4. Each colour therefore spans a quarter centred on u 0, 128, 256 and 384,
        // with front at 256 and back wrapping round both ends.
        int[] sectors = {BACK, LEFT, FRONT, RIGHT, BACK};
        for (int v = 0; v < height; v++) {
            for (int u = 0; u < width; u++) {
                int color = sectors[(u * 8 / width + 1) / 2];
                // The top quarter of rows is top and rows from three quarters down are bottom; for
                // height 256 that is v < 64 and v >= 192.
                bitmap.setPixel(u, v, v < height / 4 ? TOP : v >= height * 3 / 4 ? BOTTOM : color);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect and the colours arrive unchanged.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 1000 times, 10 ms apart (about ten seconds), idling the main looper each round
     * so posted callbacks run; fails if the condition never holds.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Each channel may differ by less than 40, which allows blur from sampling at a face centre.
     */
    static boolean near(int expected, int actual) {
        return Math.abs(Color.red(expected) - Color.red(actual)) < 40 && Math.abs(Color.green(expected) - Color.green(actual)) < 40
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 40;
    }

    IPanoramaListener recorder() {
        // Each call is recorded as the method name without the onPanoramaImage prefix plus its
        // first argument, so a conversion start with 6 becomes ConversionStart 6; a callback off
        // the main thread fails the assertion.
        return (IPanoramaListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{IPanoramaListener.class},
                (proxy, method, args) -> {
                    assertTrue(Looper.myLooper() == Looper.getMainLooper());
                    events.add(method.getName().replace("onPanoramaImage", "") + (args == null ? "" : " " + args[0]));
                    return null;
                });
    }

    Uri serve(byte[] body, CountDownLatch hold) throws IOException {
        // Port 0 lets the system pick a free loopback port, which is read back for the URI.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/pano.png", exchange -> {
            // The full length is declared first, so the client knows the size even when the body
            // comes in two parts.
            exchange.sendResponseHeaders(200, body.length);
            try {
                // Without a latch half is 0 and the whole body goes out in the second write. With
                // one, half is flushed and the rest waits until the latch opens or five seconds
                // pass.
                int half = hold != null ? body.length / 2 : 0;
                exchange.getResponseBody().write(body, 0, half);
                exchange.getResponseBody().flush();
                if (hold != null) {
                    hold.await(5, TimeUnit.SECONDS);
                }
                exchange.getResponseBody().write(body, half, body.length - half);
            } catch (InterruptedException | IOException e) {
                // the client went away
            }
            exchange.close();
        });
        server.start();
        return Uri.parse("http://127.0.0.1:" + server.getAddress().getPort() + "/pano.png");
    }

    PanoramaView load(Uri uri) throws InterruptedException {
        // No saved state and sensor rotation off; the wait ends at the first error callback or at
        // ConversionDone.
        PanoramaView view = new PanoramaView(activity, null, uri, false, recorder());
        activity.setContentView(view);
        await(() -> events.stream().anyMatch(e -> e.contains("Error") || e.equals("ConversionDone")));
        return view;
    }

    static Bitmap[] faces(PanoramaView view) {
        Bundle state = new Bundle();
        // The faces are reachable only through saved state, so the six bitmaps are read back in
        // FACE_KEYS order.
        view.onSaveInstanceState(state);
        Bitmap[] faces = new Bitmap[6];
        for (int i = 0; i < 6; i++) {
            faces[i] = state.getParcelable(FACE_KEYS[i]);
        }
        return faces;
    }

    static PanoramaRenderer renderer(PanoramaView view) throws Exception {
        // The renderer is a private field of the GL child, so reflection reaches it to drive it
        // with FakeGl.
        Field field = PanoramaGLView.class.getDeclaredField("mRenderer");
        field.setAccessible(true);
        return (PanoramaRenderer) field.get(view.getChildAt(0));
    }

    /** Plays the GL side: answers the maximum texture size, keeps each texture's centre colour and each drawn face. */
    static class FakeGl {
        /**
         * Written into every glGetIntegerv result; the tests expect the renderer to take it as the
         * maximum texture size.
         */
        final int maxTextureSize;
        final Map<Integer, Integer> textureColors = new HashMap<Integer, Integer>();
        final List<float[]> drawnVertices = new ArrayList<float[]>();
        final List<float[]> drawnTexCoords = new ArrayList<float[]>();
        final List<Integer> drawnTextures = new ArrayList<Integer>();
        final List<float[]> rotations = new ArrayList<float[]>();
        /**
         * The texture bound last and the arrays set last; glDrawArrays snapshots all three for
         * each drawn face.
         */
        int bound;
        float[] vertices, texCoords;

        FakeGl(int maxTextureSize) {
            this.maxTextureSize = maxTextureSize;
        }

        static float[] copy(Buffer buffer) {
            // duplicate reads from the current position without moving the renderer's own buffer
            // position.
            FloatBuffer floats = ((FloatBuffer) buffer).duplicate();
            float[] values = new float[floats.remaining()];
            floats.get(values);
            return values;
        }

        GL10 gl() {
            return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[]{GL10.class}, (p, m, a) -> {
                switch (m.getName()) {
                    case "glGetIntegerv": ((int[]) a[1])[0] = maxTextureSize; break;
                    // Ids are handed out as 1, 2, 3 and so on, so each face's texture is told
                    // apart by its id.
                    case "glGenTextures": for (int i = 0; i < (int) a[0]; i++) ((int[]) a[1])[i] = i + 1; break;
                    case "glBindTexture": bound = (int) a[1]; break;
                    case "glTexImage2D": {
                        int w = (int) a[3], h = (int) a[4];
                        ByteBuffer rgba = (ByteBuffer) a[8];
                        // This is the byte offset of the centre pixel in packed RGBA; a 64 by 64
                        // texture gives (32*64+32)*4 = 8448. ARGB is rebuilt from the R, G, B and
                        // A bytes there.
                        int at = ((h / 2) * w + w / 2) * 4;
                        textureColors.put(bound, Color.argb(rgba.get(at + 3) & 255, rgba.get(at) & 255, rgba.get(at + 1) & 255, rgba.get(at + 2) & 255));
                        break;
                    }
                    case "glVertexPointer": vertices = copy((Buffer) a[3]); break;
                    case "glTexCoordPointer": texCoords = copy((Buffer) a[3]); break;
                    // Each frame's modelview starts from identity, so only rotations since the
                    // last reset count; a[1] is the axis's x component.
                    case "glLoadIdentity": rotations.clear(); break;
                    case "glRotatef": rotations.add(new float[]{(float) a[0], (float) a[1]}); break;
                    case "glDrawArrays": drawnVertices.add(vertices); drawnTexCoords.add(texCoords); drawnTextures.add(bound); break;
                    default: break;
                }
                return null;
            });
        }

        /** Where the drawn modelview puts the front's centre (0, 0, -1): x to the right, y up on screen. */
        double[] frontCentre() {
            double[] p = {0, 0, -1};
            // Applies the rotations from last to first, since the last one given acts on the
            // vertex first; x component 1 means the x axis, anything else the y axis. One 90
            // degree turn about y takes (0,0,-1) to (-1,0,0).
            for (int r = rotations.size() - 1; r >= 0; r--) {
                double c = Math.cos(Math.toRadians(rotations.get(r)[0])), s = Math.sin(Math.toRadians(rotations.get(r)[0]));
                p = rotations.get(r)[1] == 1 ? new double[]{p[0], p[1] * c - p[2] * s, p[1] * s + p[2] * c}
                        : new double[]{p[0] * c + p[2] * s, p[1], -p[0] * s + p[2] * c};
            }
            return p;
        }
    }

    @Test
    public void loadsFromHttpIntoSixFacesOnTheCube() throws Exception {
        // A 512 by 256 image has the 2:1 shape and arrives in one piece.
        PanoramaView view = load(serve(panorama(512, 256), null));
        assertEquals("LoadingStart", events.get(0));
        assertTrue(events.get(1).startsWith("LoadingSize "));
        int bytes = Integer.parseInt(events.get(1).substring("LoadingSize ".length()));
        int i = 2;
        int last = 0;
        // Progress values are running byte totals: each must exceed the last, and the final one
        // must equal the announced size.
        while (events.get(i).startsWith("LoadingProgress ")) {
            int total = Integer.parseInt(events.get(i++).substring("LoadingProgress ".length()));
            assertTrue(total > last);
            last = total;
        }
        assertEquals(bytes, last);
        // Conversion announces six steps, reports steps 1 to 6 in order and finishes, and no
        // callback follows.
        assertEquals("ConversionStart 6", events.get(i++));
        for (int step = 1; step <= 6; step++) {
            assertEquals("ConversionProgress " + step, events.get(i++));
        }
        assertEquals("ConversionDone", events.get(i++));
        assertEquals(i, events.size());
        assertTrue(view.getChildAt(0) instanceof PanoramaGLView);

        int displayMax = Math.max(activity.getResources().getDisplayMetrics().widthPixels,
                activity.getResources().getDisplayMetrics().heightPixels);
        // highestOneBit(n*2-1) rounds the optimal size up to a power of two, so 300 gives 599 and
        // then 512; the width must be that value but at most 1024.
        int faceSize = Integer.highestOneBit(PanoramaView.getOptimalFaceSize(displayMax, 512, 60) * 2 - 1);
        Bitmap[] faces = faces(view);
        for (int f = 0; f < 6; f++) {
            assertEquals(Math.min(faceSize, 1024), faces[f].getWidth());
            assertEquals(faces[f].getWidth(), faces[f].getHeight());
            int centre = faces[f].getPixel(faces[f].getWidth() / 2, faces[f].getHeight() / 2);
            assertTrue(FACE_KEYS[f] + " " + Integer.toHexString(centre), near(FACE_COLORS[f], centre));
        }

        // The fake reports 2048 as the maximum texture size, and the preference check at the end
        // expects that number to be stored.
        FakeGl gl = new FakeGl(2048);
        PanoramaRenderer renderer = renderer(view);
        renderer.onSurfaceCreated(gl.gl(), null);
        renderer.onSurfaceChanged(gl.gl(), 320, 480);
        renderer.onDrawFrame(gl.gl());
        assertEquals(6, gl.drawnTextures.size());
        // The cube centre for each colour, in FACE_COLORS order: front -z, back +z, top +y, bottom
        // -y, left -x, right +x.
        float[][] centres = {{0, 0, -1}, {0, 0, 1}, {0, 1, 0}, {0, -1, 0}, {-1, 0, 0}, {1, 0, 0}};
        for (int f = 0; f < 6; f++) {
            int color = gl.textureColors.get(gl.drawnTextures.get(f));
            float[] v = gl.drawnVertices.get(f);
            float[] t = gl.drawnTexCoords.get(f);
            // A draw is matched to its face by the centre colour of its texture, and the mean of
            // its four corners (12 floats, xyz each) must equal that face's centre.
            for (int c = 0; c < 6; c++) {
                if (near(FACE_COLORS[c], color)) {
                    for (int axis = 0; axis < 3; axis++) {
                        assertEquals((v[axis] + v[3 + axis] + v[6 + axis] + v[9 + axis]) / 4, centres[c][axis], 1e-6);
                    }
                }
            }
            for (int corner = 0; corner < 4; corner++) {
                // the top face's lower edge and the bottom face's upper edge lie on the front's edges
                if (near(TOP, color) && t[corner * 2 + 1] == 1) assertEquals(-1, v[corner * 3 + 2], 0);
                if (near(BOTTOM, color) && t[corner * 2 + 1] == 0) assertEquals(-1, v[corner * 3 + 2], 0);
                // Front corners at texture v 0 lie at y = 1, so the image's top row is drawn at
                // the top of the cube.
                if (near(FRONT, color) && t[corner * 2 + 1] == 0) assertEquals(1, v[corner * 3 + 1], 0);
            }
        }
        // Running the renderer stored the size the fake reported in the default shared
        // preferences.
        assertEquals("2048", PreferenceManager.getDefaultSharedPreferences(activity)
                .getString(IConstants.SHARED_PREFS_TEXTURE_ID, ""));
    }

    @Test
    public void loadsFromContentAndFileUris() throws Exception {
        File file = new File(activity.getCacheDir(), "pano.png");
        FileOutputStream out = new FileOutputStream(file);
        out.write(panorama(256, 128));
        out.close();
        // Registers the provider under the URI's authority, so the resolver opens the cached file
        // through it.
        Robolectric.setupContentProvider(CacheProvider.class, "com.example.cache");
        PanoramaView view = load(Uri.parse("content://com.example.cache/pano.png"));
        assertEquals("LoadingStart", events.get(0));
        // No size is reported for this stream, so the listener gets LoadingSizeNotFound and
        // conversion still starts.
        assertEquals("LoadingSizeNotFound", events.get(1));
        assertEquals("ConversionStart 6", events.get(2));
        assertTrue(view.getChildAt(0) instanceof PanoramaGLView);

        PanoramaActivity example = Robolectric.buildActivity(PanoramaActivity.class,
                new android.content.Intent(android.content.Intent.ACTION_VIEW, Uri.fromFile(file))).setup().get();
        PanoramaView shown = (PanoramaView) ((android.view.ViewGroup) example.findViewById(android.R.id.content)).getChildAt(0);
        // The view has no child until its faces are ready, so the wait is on the child count.
        await(() -> shown.getChildCount() > 0);
        assertEquals(128, faces(shown)[0].getWidth());
    }

    /** Serves the files of the app's cache folder, as a ContentProvider of another app would. */
    public static class CacheProvider extends ContentProvider {
        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The last path segment names a file in the cache folder, opened read-only; a missing
            // file throws FileNotFoundException.
            return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), uri.getLastPathSegment()),
                    ParcelFileDescriptor.MODE_READ_ONLY);
        }

        /**
         * Only openFile is used; the other operations answer nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void reportsSizeAndLoadingErrorsAndNothingAfterDestroy() throws Exception {
        Uri notPanorama = Uri.parse("content://com.example.panoramas/2");
        // 300 by 200 is not twice as wide as it is high, so loading ends with a size error.
        shadowOf(activity.getContentResolver()).registerInputStream(notPanorama, new ByteArrayInputStream(panorama(300, 200)));
        load(notPanorama);
        assertEquals("LoadingSizeError", events.get(events.size() - 1));

        events.clear();
        // as on a device, bytes that are not an image decode to nothing
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        Uri notImage = Uri.parse("content://com.example.panoramas/3");
        shadowOf(activity.getContentResolver()).registerInputStream(notImage, new ByteArrayInputStream("no image".getBytes()));
        // The bytes don't decode, so the last callback is LoadingError.
        load(notImage);
        assertEquals("LoadingError", events.get(events.size() - 1));

        events.clear();
        CountDownLatch hold = new CountDownLatch(1);
        // The held server sends half the image and then waits, which leaves the load in progress.
        PanoramaView view = new PanoramaView(activity, null, serve(panorama(256, 128), hold), false, recorder());
        activity.setContentView(view);
        // Three events means start, size and at least one progress have arrived; the sleep and
        // idle then drain any others already sent.
        await(() -> events.size() >= 3);
        Thread.sleep(100);
        idle();
        int heard = events.size();
        assertTrue(events.get(heard - 1).startsWith("LoadingProgress"));
        // Destroy comes before the latch opens, so the second half arrives after the view is gone;
        // no callback may follow and no GL child may be added.
        view.onDestroy();
        hold.countDown();
        Thread.sleep(300);
        idle();
        assertEquals(heard, events.size());
        assertEquals(0, view.getChildCount());
    }

    /**
     * Builds saved state in the view's own layout: six solid square bitmaps under FACE_KEYS, each
     * in its face colour.
     */
    static Bundle savedFaces(int size) {
        Bundle state = new Bundle();
        for (int f = 0; f < 6; f++) {
            Bitmap face = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            face.eraseColor(FACE_COLORS[f]);
            state.putParcelable(FACE_KEYS[f], face);
        }
        return state;
    }

    static void touch(PanoramaGLView view, int action, long time, float x, float y) {
        // Down time and meta state are 0; only the action, the event time and the position vary.
        view.dispatchTouchEvent(MotionEvent.obtain(0, time, action, x, y, 0));
    }

    @Test
    public void touchTurnsTheViewAndFlings() throws Exception {
        // Saved faces make the GL child exist at once without loading, so no listener is needed.
        PanoramaView view = new PanoramaView(activity, savedFaces(8), null, false, null);
        PanoramaGLView glView = (PanoramaGLView) view.getChildAt(0);
        PanoramaRenderer renderer = renderer(view);
        FakeGl fake = new FakeGl(1024);
        GL10 gl = fake.gl();
        renderer.onSurfaceCreated(gl, null);
        // The 400 by 200 surface is the scale the drag is measured against.
        renderer.onSurfaceChanged(gl, 400, 200);
        long t = SystemClock.uptimeMillis();
        touch(glView, MotionEvent.ACTION_DOWN, t, 100, 100);
        touch(glView, MotionEvent.ACTION_MOVE, t + 50, 160, 120);
        // The drag moved 60 px right and 20 px down: lon = -60/400*60 = -9 and lat = -20/200*30 =
        // -3. A full-width drag turns 60 degrees and a full-height drag 30, both with the opposite
        // sign.
        assertEquals(-60f / 400 * 60, renderer.getRotationLon(), 1e-4);
        assertEquals(-20f / 200 * 30, renderer.getRotationLat(), 1e-4);
        // the picture follows the finger, right and down
        renderer.onDrawFrame(gl);
        assertTrue(fake.frontCentre()[0] > 0 && fake.frontCentre()[1] < 0);
        touch(glView, MotionEvent.ACTION_UP, t + 100, 220, 140);
        // Lifting after a moving drag starts a fling.
        assertTrue(renderer.isKineticMotionEventRotationActive());

        float[] lon = new float[3];
        // lon[0] is taken before the first frame and lon[2] before the third, with 100 ms of
        // looper time before each frame.
        for (int frame = 0; frame < 3; frame++) {
            lon[frame] = renderer.getRotationLon();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            renderer.onDrawFrame(gl);
        }
        float first = lon[1] - lon[0], second = renderer.getRotationLon() - lon[2];
        // Both steps keep the drag's negative direction, and the third frame's step is smaller
        // than the first's, so the fling slows.
        assertTrue(first < 0 && second < 0 && second > first);
        // A new touch down stops the fling.
        touch(glView, MotionEvent.ACTION_DOWN, t + 400, 100, 100);
        assertFalse(renderer.isKineticMotionEventRotationActive());
    }

    @Test
    public void sensorTiltTurnsTheViewWhileEnabled() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        // true turns sensor rotation on, which registers one listener during construction.
        PanoramaView view = new PanoramaView(activity, savedFaces(8), null, true, null);
        assertEquals(1, shadowOf(sensors).getListeners().size());
        PanoramaRenderer renderer = renderer(view);
        FakeGl fake = new FakeGl(1024);
        GL10 gl = fake.gl();
        // Only the surface size is set; this test calls no onSurfaceCreated.
        renderer.onSurfaceChanged(gl, 400, 200);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{2f, 0f, 1f}).build());
        renderer.onDrawFrame(gl);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        renderer.onDrawFrame(gl);
        // For this reading the view settles at -10 degrees longitude and 5 latitude.
        assertEquals(-10f, renderer.getRotationLon(), 0.01);
        assertEquals(5f, renderer.getRotationLat(), 0.01);
        // the screen turned up: the view looks down, the picture moves up
        assertTrue(fake.frontCentre()[1] > 0);
        // The listener follows the view's life cycle: pause removes it, resume adds it back and
        // disabling sensor rotation removes it again.
        view.onPause();
        assertEquals(0, shadowOf(sensors).getListeners().size());
        view.onResume();
        assertEquals(1, shadowOf(sensors).getListeners().size());
        view.enableSensorRotation(false);
        assertEquals(0, shadowOf(sensors).getListeners().size());
    }

    @Test
    public void storedMaximumTextureSizeCapsTheFaces() throws Exception {
        PanoramaView first = new PanoramaView(activity, savedFaces(8), null, false, null);
        // Creating a surface on a fake that reports 64 stores 64 as the limit for later views.
        renderer(first).onSurfaceCreated(new FakeGl(64).gl(), null);
        Uri content = Uri.parse("content://com.example.panoramas/4");
        shadowOf(activity.getContentResolver()).registerInputStream(content, new ByteArrayInputStream(panorama(512, 256)));
        // A 512 by 256 image loaded in a different view still gets 64-pixel faces, so the stored
        // limit carries over.
        assertEquals(64, faces(load(content))[0].getWidth());
    }

    @Test
    public void savedFacesShowWithoutLoadingAndDestroyRecyclesUnsaved() {
        Bundle state = savedFaces(16);
        // Saved faces take priority over the URI: no listener call is made and the GL child exists
        // right away.
        PanoramaView restored = new PanoramaView(activity, state, Uri.parse("content://com.example.panoramas/5"), false, recorder());
        idle();
        assertTrue(events.isEmpty());
        assertTrue(restored.getChildAt(0) instanceof PanoramaGLView);
        Bitmap[] faces = faces(restored);
        // faces() has just saved this state, so destroy leaves the saved bitmaps unrecycled.
        restored.onDestroy();
        assertFalse(faces[0].isRecycled());

        Bitmap[] unsaved = faces(new PanoramaView(activity, savedFaces(16), null, false, null));
        // This view's state was never saved, so its destroy recycles all six bitmaps it was given.
        PanoramaView discarded = new PanoramaView(activity, stateOf(unsaved), null, false, null);
        discarded.onDestroy();
        for (Bitmap face : unsaved) {
            assertTrue(face.isRecycled());
        }
    }

    /**
     * Puts six bitmaps back under FACE_KEYS, so faces taken from one view can seed another.
     */
    static Bundle stateOf(Bitmap[] faces) {
        Bundle state = new Bundle();
        for (int f = 0; f < 6; f++) {
            state.putParcelable(FACE_KEYS[f], faces[f]);
        }
        return state;
    }

    @Test
    public void pipedStreamCarriesBytesInOrderAndCloses() throws Exception {
        // With 7 passed against 300 bytes written in 3-byte chunks, the writer and reader must
        // take turns.
        PipedStream pipe = new PipedStream(7);
        OutputStream out = pipe.getOutputStream();
        InputStream in = pipe.getInputStream();
        Thread writer = new Thread(() -> {
            try {
                for (int i = 0; i < 100; i++) {
                    out.write(new byte[]{(byte) i, (byte) (i + 1), (byte) (i + 2)});
                }
                out.close();
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });
        writer.start();
        for (int i = 0; i < 100; i++) {
            for (int k = 0; k < 3; k++) {
                // Chunk i holds i, i+1 and i+2; masking with 255 matches read's 0 to 255 range.
                assertEquals((i + k) & 255, in.read());
            }
        }
        // Once the writer has closed, read returns -1.
        assertEquals(-1, in.read());
        writer.join();

        PipedStream blocked = new PipedStream(4);
        IOException[] failure = new IOException[1];
        Thread full = new Thread(() -> {
            try {
                // With 4 passed and nobody reading, this 16-byte write blocks.
                blocked.getOutputStream().write(new byte[16]);
            } catch (IOException e) {
                failure[0] = e;
            }
        });
        full.start();
        Thread.sleep(100);
        // Closing the read side must end the blocked write with an IOException rather than leave
        // it waiting.
        blocked.getInputStream().close();
        full.join(2000);
        assertFalse(full.isAlive());
        assertTrue(failure[0] != null);

        assertEquals(1536, PanoramaView.getOptimalFaceSize(1920, 4096, 60));
        // 11520 equals 1920 * 360 / 60.
        assertEquals(11520, PanoramaView.getOptimalEquirectSize(1920, 60));
    }
}
