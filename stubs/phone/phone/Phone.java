package phone;

import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.fenrirel.sum_up_competitive.AndroidLauncher;
import com.fenrirel.sum_up_competitive.GameCamera;
import com.fenrirel.sum_up_competitive.assets.GameAssets;
import com.fenrirel.sum_up_competitive.gameplay.Cell2;
import com.fenrirel.sum_up_competitive.network.ServerConnection;
import com.fenrirel.sum_up_competitive.settings.GameSettings;
import com.fenrirel.sum_up_competitive.settings.GameStats;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for a phone running the app under Robolectric: it starts AndroidLauncher, draws its
 * frames on a stand-in GL, touches, types and presses back on the libGDX view, reads what the
 * current screen shows, and keeps the app's preferences in a folder between starts.
 * Must be used from a Robolectric test (on its main thread).
 */
public class Phone {

    private final ActivityController<AndroidLauncher> controller;
    private final AndroidLauncher activity;
    private final AndroidGraphics graphics;
    private final View view;
    private final Object gl;
    private final File storage;
    private final long startNanos = System.nanoTime();
    private long clockMillis;
    private boolean closed;
    private final List<String> opened = new ArrayList<>();

    /** A widget on the current screen that shows text or takes clicks; x, y: its centre in view pixels. */
    public static class Widget {
        public final String type, text, look;
        /** covered: another actor of its stage lies on top of its centre (e.g. an open window). */
        public final boolean disabled, checked, clickable, covered;
        public final int x, y;

        Widget(String type, String text, String look, boolean disabled, boolean checked, boolean clickable,
               boolean covered, int x, int y) {
            this.type = type;
            this.text = text;
            this.look = look;
            this.disabled = disabled;
            this.checked = checked;
            this.clickable = clickable;
            this.covered = covered;
            this.x = x;
            this.y = y;
        }

        @Override
        public String toString() {
            return type + " \"" + text + "\"" + (look.isEmpty() ? "" : " [" + look + "]")
                    + (disabled ? " disabled" : "") + (checked ? " checked" : "") + (covered ? " covered" : "") + " at " + x + "," + y;
        }
    }

    /** One board stone: its number, whether it can still be taken, its centre in view pixels. */
    public static class Stone {
        public final int number, x, y;
        public final boolean active;

        Stone(int number, boolean active, int x, int y) {
            this.number = number;
            this.active = active;
            this.x = x;
            this.y = y;
        }

        @Override
        public String toString() {
            return "stone " + number + (active ? " active" : " taken") + " at " + x + "," + y;
        }
    }

    /** The board in play: its stones, the target sum and the current sum (null when not shown). */
    public static class Board {
        public final List<Stone> stones = new ArrayList<>();
        public Integer target, sum;

        @Override
        public String toString() {
            StringBuilder out = new StringBuilder("board: target " + target + ", sum " + sum);
            for (Stone stone : stones) out.append("\n  ").append(stone);
            return out.toString();
        }
    }

    /**
     * Starts the app. storage: the folder that keeps the app's preferences between starts (restored
     * now, saved when the app closes), or null for fresh storage that is not kept.
     */
    public static Phone start(File storage) {
        return new Phone(storage);
    }

    private Phone(File storage) {
        this.storage = storage;
        System.setProperty("server.host", "127.0.0.1");
        if (System.getProperty("server.tcpPort") == null) System.setProperty("server.tcpPort", "5050");
        if (System.getProperty("server.udpPort") == null) System.setProperty("server.udpPort", "5051");
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        restoreStorage();

        controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
        activity = controller.get();
        graphics = (AndroidGraphics) activity.getGraphics();
        view = graphics.getView();

        gl = StandInGL.create();
        graphics.setGL20((GL20) gl);
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLConfig[] configs = new EGLConfig[1];
        egl.eglChooseConfig(egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY), new int[] {EGL10.EGL_NONE}, configs, 1, new int[1]);
        graphics.onSurfaceCreated((GL10) gl, configs[0]);
        int width = view.getWidth() > 0 ? view.getWidth() : activity.getWindowManager().getDefaultDisplay().getWidth();
        int height = view.getHeight() > 0 ? view.getHeight() : activity.getWindowManager().getDefaultDisplay().getHeight();
        graphics.onSurfaceChanged((GL10) gl, width, height);
        newProcess();
    }

    /**
     * The app's singletons outlive an app in this JVM, where a phone would start a new process:
     * they are pointed at this app's storage and cleared of the last app's session.
     */
    private static void newProcess() {
        try {
            for (Object settings : new Object[] {GameSettings.INSTANCE, GameStats.getInstance()}) {
                Field prefs = settings.getClass().getDeclaredField("prefs");
                prefs.setAccessible(true);
                prefs.set(settings, Gdx.app.getPreferences("sum_up_competitive.prefs"));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        GameStats.getInstance().timestamp = 0;
        ServerConnection connection = ServerConnection.getInstance();
        connection.disconnect();
        connection.clearObservers();
        connection.profile = null;
        connection.onlinePlayerCount = null;
        connection.pricePool = null;
        connection.termsOfParticipation = "";
        connection.remainingSeasonTime = -1L;
    }

    public AndroidLauncher activity() {
        return activity;
    }

    public boolean isClosed() {
        return closed;
    }

    /** The addresses the app opened through Android's view intent, oldest first. */
    public List<String> opened() {
        return opened;
    }

    public int width() {
        return graphics.getWidth();
    }

    public int height() {
        return graphics.getHeight();
    }

    /** One frame: main-thread messages due by now (the phone clock follows real time), then onDrawFrame. */
    public void frame() {
        if (closed) return;
        long due = (System.nanoTime() - startNanos) / 1_000_000 - clockMillis;
        clockMillis += due;
        ShadowLooper.idleMainLooper(due, TimeUnit.MILLISECONDS);
        try {
            graphics.onDrawFrame((GL10) gl);
        } catch (RuntimeException | Error e) {
            System.out.println("[phone] the app crashed: " + e);
            closed = true;
            saveStorage();
            throw e;
        }
        ShadowLooper.idleMainLooper();
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            String what = intent.getData() != null ? intent.getData().toString() : intent.toString();
            opened.add(what);
            System.out.println("[phone] opens " + what);
        }
        if (activity.isFinishing()) close();
    }

    public void frames(int n) {
        for (int i = 0; i < n && !closed; i++) frame();
    }

    /** Frames for the given seconds of real time, about 60 a second. */
    public void waitSeconds(double seconds) {
        long end = System.nanoTime() + (long) (seconds * 1e9);
        while (!closed && System.nanoTime() < end) {
            frame();
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** A finger tap at x, y in view pixels: down, a frame, up, a frame. */
    public void tap(int x, int y) {
        long down = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        frame();
        event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        frame();
    }

    /** A finger drag from x1, y1 to x2, y2 in view pixels (scrolls a list): down, ten moves, up, a frame after each. */
    public void drag(int x1, int y1, int x2, int y2) {
        long down = SystemClock.uptimeMillis();
        for (int i = -1; i <= 10; i++) {
            int action = i < 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            int step = Math.max(0, i);
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
                    x1 + (x2 - x1) * step / 10f, y1 + (y2 - y1) * step / 10f, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
            frame();
        }
    }

    /** Taps the centre of the visible widget showing text (see {@link #widget}); fails if there is none. */
    public Widget tap(String text) {
        Widget widget = widget(text);
        if (widget == null) throw new IllegalArgumentException("no visible widget shows \"" + text + "\"");
        tap(widget.x, widget.y);
        return widget;
    }

    /** Types text into the focused field, as the on-screen keyboard does, then draws a frame. */
    public void type(String text) {
        view.dispatchKeyEvent(new KeyEvent(SystemClock.uptimeMillis(), text, KeyCharacterMap.VIRTUAL_KEYBOARD, 0));
        frame();
    }

    /** The back key through the activity: down, a frame, up, a frame. */
    public void back() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        frame();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        frame();
    }

    /** Closes the app as a user leaving it would (finish), and keeps its storage. */
    public void quit() {
        if (closed) return;
        activity.finish();
        close();
    }

    // ---- what the screen shows ----

    public Screen currentScreen() {
        return ((Game) activity.getApplicationListener()).getScreen();
    }

    /** The current Screen's class name (simple name), or "none". */
    public String screenName() {
        Screen screen = currentScreen();
        return screen == null ? "none" : screen.getClass().getSimpleName();
    }

    /** Printable: the screen's name, then one line per visible widget. */
    public String screen() {
        StringBuilder out = new StringBuilder("screen: " + screenName());
        for (Widget widget : widgets()) out.append("\n  ").append(widget);
        return out.toString();
    }

    /** Every visible widget of the current screen's stages that shows text or takes clicks. */
    public List<Widget> widgets() {
        List<Widget> found = new ArrayList<>();
        Screen screen = currentScreen();
        if (screen == null) return found;
        for (Stage stage : fieldsOfType(screen, Stage.class)) {
            Rectangle viewRect = new Rectangle(0, 0, graphics.getWidth(), graphics.getHeight());
            collect(stage, stage.getRoot(), 1f, viewRect, null, found);
        }
        return found;
    }

    /**
     * The widget showing text: exact text first, then ignoring case, then containing it; among
     * those, uncovered before covered, clickable before not, enabled before disabled. The skin
     * style or image name ("look") counts as text too.
     */
    public Widget widget(String text) {
        String wanted = text.trim().toLowerCase();
        Widget best = null;
        int bestScore = 0;
        for (Widget w : widgets()) {
            String shown = w.text.trim();
            int score = shown.equals(text) || w.look.equals(text) ? 30
                    : shown.equalsIgnoreCase(text.trim()) || w.look.equalsIgnoreCase(text.trim()) ? 20
                    : !wanted.isEmpty() && shown.toLowerCase().contains(wanted) ? 10 : 0;
            if (score == 0) continue;
            score += (w.covered ? 0 : 4) + (w.clickable ? 2 : 0) + (w.disabled ? 0 : 1);
            if (score > bestScore) {
                best = w;
                bestScore = score;
            }
        }
        return best;
    }

    /**
     * Walks the actors as they are drawn. drawnBy: for actors that are not in the stage tree but
     * drawn by a panel actor of the game (a field of it, e.g. a Stack or Window it slides), that
     * panel; else null.
     */
    private void collect(Stage stage, Actor actor, float parentAlpha, Rectangle clip, Actor drawnBy, List<Widget> found) {
        if (!actor.isVisible()) return;
        float alpha = parentAlpha * actor.getColor().a;
        if (alpha < 0.02f) return;
        if (actor instanceof com.badlogic.gdx.scenes.scene2d.ui.List) {
            listItems(stage, (com.badlogic.gdx.scenes.scene2d.ui.List<?>) actor, clip, drawnBy, found);
            return;
        }
        boolean clickable = actor instanceof Button || actor instanceof TextField || actor instanceof Slider;
        for (EventListener listener : actor.getListeners()) clickable |= listener instanceof ClickListener;
        if (clickable || (actor instanceof Label && ((Label) actor).getText().length() > 0)) {
            Vector2 centre = toView(stage, actor, actor.getWidth() / 2, actor.getHeight() / 2);
            if (clip.contains(centre)) {
                found.add(new Widget(typeName(actor), textOf(actor), lookOf(actor), isDisabled(actor),
                        showsChecked(actor), clickable, isCovered(stage, actor, drawnBy),
                        Math.round(centre.x), Math.round(centre.y)));
            }
            if (clickable) return;
        }
        if (!(actor instanceof Group)) {
            // a panel actor that draws a Stack or Window of its own
            for (Actor wrapped : fieldsOfType(actor, Actor.class)) {
                if (wrapped.getParent() == null) collect(stage, wrapped, alpha, clip, drawnBy != null ? drawnBy : actor, found);
            }
            for (Iterable<?> list : fieldsOfType(actor, Iterable.class)) {
                for (Object wrapped : list) {
                    if (wrapped instanceof Actor && ((Actor) wrapped).getParent() == null) {
                        collect(stage, (Actor) wrapped, alpha, clip, drawnBy != null ? drawnBy : actor, found);
                    }
                }
            }
            return;
        }
        if (actor instanceof ScrollPane || (actor instanceof Table && ((Table) actor).getClip())) {
            Vector2 a = toView(stage, actor, 0, 0), b = toView(stage, actor, actor.getWidth(), actor.getHeight());
            Rectangle own = new Rectangle(Math.min(a.x, b.x), Math.min(a.y, b.y), Math.abs(b.x - a.x), Math.abs(b.y - a.y));
            Rectangle both = new Rectangle();
            if (!com.badlogic.gdx.math.Intersector.intersectRectangles(clip, own, both)) return;
            clip = both;
        }
        for (Actor child : ((Group) actor).getChildren()) collect(stage, child, alpha, clip, drawnBy, found);
    }

    /** A list's items (e.g. an open select box's), one clickable "ListItem" each, the selected one checked. */
    private void listItems(Stage stage, com.badlogic.gdx.scenes.scene2d.ui.List<?> list, Rectangle clip, Actor drawnBy, List<Widget> found) {
        com.badlogic.gdx.scenes.scene2d.utils.Drawable background = list.getStyle().background;
        float top = list.getHeight() - (background == null ? 0 : background.getTopHeight());
        boolean covered = isCovered(stage, list, drawnBy);
        for (int i = 0; i < list.getItems().size; i++) {
            Vector2 centre = toView(stage, list, list.getWidth() / 2, top - (i + 0.5f) * list.getItemHeight());
            if (!clip.contains(centre)) continue;
            found.add(new Widget("ListItem", String.valueOf(list.getItems().get(i)), "", false, list.getSelectedIndex() == i,
                    true, covered, Math.round(centre.x), Math.round(centre.y)));
        }
    }

    /** Whether another actor that takes touches lies over the widget's centre (drawn after it). */
    private static boolean isCovered(Stage stage, Actor actor, Actor drawnBy) {
        Vector2 centre = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        Actor top = stage.hit(centre.x, centre.y, true);
        if (top == null || top.isDescendantOf(actor) || top.isAscendantOf(actor)) return false;
        if (drawnBy == null || top.getStage() == null) return true;
        return drawOrder(stage, top) > drawOrder(stage, drawnBy);
    }

    /** Index of the actor's top-level ancestor among the stage's actors (later ones draw on top). */
    private static int drawOrder(Stage stage, Actor actor) {
        while (actor.getParent() != null && actor.getParent() != stage.getRoot()) actor = actor.getParent();
        return stage.getRoot().getChildren().indexOf(actor, true);
    }

    private static Vector2 toView(Stage stage, Actor actor, float x, float y) {
        return stage.stageToScreenCoordinates(actor.localToStageCoordinates(new Vector2(x, y)));
    }

    private static String typeName(Actor actor) {
        Class<?> type = actor.getClass();
        while (type.getSimpleName().isEmpty()) type = type.getSuperclass();
        return type.getSimpleName();
    }

    private static String textOf(Actor actor) {
        if (actor instanceof Label) return ((Label) actor).getText().toString();
        if (actor instanceof TextField) {
            TextField field = (TextField) actor;
            String text = field.getText();
            if (field.isPasswordMode()) text = text.replaceAll(".", "*");
            return text.isEmpty() && field.getMessageText() != null ? field.getMessageText() : text;
        }
        if (actor instanceof Slider) return String.valueOf(((Slider) actor).getValue());
        if (actor instanceof com.badlogic.gdx.scenes.scene2d.ui.SelectBox) {
            return String.valueOf(((com.badlogic.gdx.scenes.scene2d.ui.SelectBox<?>) actor).getSelected());
        }
        StringBuilder text = new StringBuilder();
        if (actor instanceof Group) labels((Group) actor, text);
        return text.toString();
    }

    private static void labels(Group group, StringBuilder text) {
        for (Actor child : group.getChildren()) {
            if (!child.isVisible()) continue;
            if (child instanceof Label && ((Label) child).getText().length() > 0) {
                if (text.length() > 0) text.append(' ');
                text.append(((Label) child).getText());
            } else if (child instanceof Group) {
                labels((Group) child, text);
            }
        }
    }

    /** For widgets without text: the skin style name of a button, or the atlas region of an image. */
    private static String lookOf(Actor actor) {
        try {
            if (actor instanceof Button && textOf(actor).isEmpty()) {
                String name = GameAssets.instance.skin.find(((Button) actor).getStyle());
                if (name == null && actor instanceof ImageButton) {
                    name = GameAssets.instance.skin.find(((ImageButton) actor).getStyle().imageUp);
                }
                return name == null ? "" : name;
            }
            if (actor instanceof Image && ((Image) actor).getDrawable() instanceof TextureRegionDrawable) {
                Object region = ((TextureRegionDrawable) ((Image) actor).getDrawable()).getRegion();
                return region instanceof TextureAtlas.AtlasRegion ? ((TextureAtlas.AtlasRegion) region).name : "";
            }
        } catch (RuntimeException ignored) {
            // no skin yet
        }
        return "";
    }

    /** Checked, where the look shows it: a check box, or a button whose style has a checked image. */
    private static boolean showsChecked(Actor actor) {
        if (!(actor instanceof Button) || !((Button) actor).isChecked()) return false;
        Button.ButtonStyle style = ((Button) actor).getStyle();
        return actor instanceof CheckBox || style.checked != null
                || (style instanceof ImageButton.ImageButtonStyle && ((ImageButton.ImageButtonStyle) style).imageChecked != null);
    }

    private static boolean isDisabled(Actor actor) {
        if (actor instanceof Button) return ((Button) actor).isDisabled();
        if (actor instanceof TextField) return ((TextField) actor).isDisabled();
        if (actor instanceof Slider) return ((Slider) actor).isDisabled();
        return false;
    }

    // ---- what the phone plays ----

    /**
     * What a listener hears: the app's music tracks (playing or not, their volume), then the
     * volume of each sound played since the last call (the sound pool tells no names here).
     */
    @SuppressWarnings("unchecked")
    public String sound() {
        StringBuilder out = new StringBuilder("music:");
        try {
            Object music = GameAssets.instance.music;
            for (Field field : music == null ? new Field[0] : music.getClass().getFields()) {
                com.badlogic.gdx.audio.Music track = (com.badlogic.gdx.audio.Music) field.get(music);
                out.append(' ').append(field.getName()).append(track.isPlaying() ? " playing" : " not playing")
                        .append(" at ").append(track.getVolume()).append(';');
            }
            Field poolField = Gdx.audio.getClass().getDeclaredField("soundPool");
            poolField.setAccessible(true);
            org.robolectric.shadows.ShadowSoundPool pool = shadowOf((android.media.SoundPool) poolField.get(Gdx.audio));
            Field played = org.robolectric.shadows.ShadowSoundPool.class.getDeclaredField("playedSounds");
            played.setAccessible(true);
            out.append("\nsounds played at:");
            for (org.robolectric.shadows.ShadowSoundPool.Playback playback
                    : (List<org.robolectric.shadows.ShadowSoundPool.Playback>) played.get(pool)) {
                out.append(' ').append(playback.leftVolume);
            }
            pool.clearPlayed();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return out.toString();
    }

    // ---- the board ----

    /** The board in play on a match or tutorial screen, or null when there is none. */
    public Board board() {
        Screen screen = currentScreen();
        List<com.fenrirel.sum_up_competitive.screen.BaseScreen> controllers =
                screen == null ? List.of() : fieldsOfType(screen, com.fenrirel.sum_up_competitive.screen.BaseScreen.class);
        if (controllers.isEmpty()) return null;
        com.fenrirel.sum_up_competitive.screen.BaseScreen controller = controllers.get(0);
        if (controller.board == null || controller.board.getCells() == null) return null;
        Board board = new Board();
        board.target = controller.targetSum == null ? null : controller.targetSum.getValue();
        board.sum = controller.currentSum == null ? null : controller.currentSum.getValue();
        for (Cell2 cell : controller.board.getCells()) {
            // Touches are unprojected through this camera (screen.BaseScreen.touchDown).
            Vector3 at = GameCamera.getInstance().camera.project(new Vector3(
                    cell.position.x + cell.size.x / 2, cell.position.y + cell.size.y / 2, 0));
            board.stones.add(new Stone(cell.getNumber(), cell.isActive(),
                    Math.round(at.x), Math.round(Gdx.graphics.getHeight() - at.y)));
        }
        return board;
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> fieldsOfType(Object owner, Class<T> type) {
        List<T> values = new ArrayList<>();
        // the game's own classes only (libGDX's Actor fields are its parent and stage)
        for (Class<?> c = owner.getClass(); c != null && !c.getName().startsWith("com.badlogic.gdx.")
                && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!type.isAssignableFrom(field.getType())) continue;
                try {
                    field.setAccessible(true);
                    Object value = field.get(owner);
                    if (value != null) values.add((T) value);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return values;
    }

    // ---- closing and storage ----

    /**
     * Runs the activity's pause, stop and destroy. libGDX waits in them for the GL thread to see
     * its pause and destroy flags, so a helper thread draws a frame whenever one is set.
     */
    private void close() {
        closed = true;
        AtomicBoolean done = new AtomicBoolean();
        AtomicReference<Throwable> failure = new AtomicReference<>();
        Thread glThread = new Thread(() -> {
            try {
                while (!done.get()) {
                    if (flag("pause") || flag("destroy")) graphics.onDrawFrame((GL10) gl);
                    else Thread.sleep(2);
                }
            } catch (Throwable e) {
                failure.set(e);
            }
        }, "phone-gl");
        glThread.setDaemon(true);
        glThread.start();
        ServerConnection.getInstance().disconnect();
        try {
            controller.pause().stop().destroy();
        } finally {
            done.set(true);
            try {
                glThread.join(5000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        ShadowLooper.idleMainLooper();
        saveStorage();
        System.out.println("[phone] the app has closed");
        if (failure.get() != null) {
            System.out.println("[phone] while closing: " + failure.get());
        }
    }

    private boolean flag(String name) throws ReflectiveOperationException {
        Field field = AndroidGraphics.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.getBoolean(graphics);
    }

    private static File prefsDir() {
        return RuntimeEnvironment.getApplication().getSharedPreferencesPath("x").getParentFile();
    }

    private void restoreStorage() {
        if (storage == null || !storage.isDirectory()) return;
        copyXml(storage, prefsDir());
    }

    private void saveStorage() {
        if (storage == null) return;
        try {
            // SharedPreferences.apply() writes in the background; wait for it.
            Class.forName("android.app.QueuedWork").getMethod("waitToFinish").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        clearStorage(storage);
        copyXml(prefsDir(), storage);
    }

    /** Empties a storage folder: the next start is a fresh install. */
    public static void clearStorage(File storage) {
        File[] files = storage.listFiles();
        if (files == null) return;
        for (File file : files) {
            if (file.isFile() && !file.delete()) throw new IllegalStateException("cannot delete " + file);
        }
    }

    private static void copyXml(File from, File to) {
        File[] files = from.listFiles((dir, name) -> name.endsWith(".xml"));
        if (files == null) return;
        try {
            Files.createDirectories(to.toPath());
            for (File file : files) {
                Files.copy(file.toPath(), new File(to, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
