package com.cyvefen.test;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.j2se.ui.J2SECanvasUI;
import org.microemu.device.j2se.ui.J2SEFormUI;
import org.microemu.device.ui.AlertUI;
import org.microemu.device.ui.CanvasUI;
import org.microemu.device.ui.CommandUI;
import org.microemu.device.ui.EventDispatcher;
import org.microemu.device.ui.FormUI;
import org.microemu.device.ui.ListUI;
import org.microemu.device.ui.TextBoxUI;
import org.microemu.device.ui.UIFactory;

/**
 * Test helper: MicroEmulator (the phone) set up once per JVM with no display, memory RMS and the
 * module's JAD attributes (target/MODULE.jad), and a few calls to start and drive a MIDlet in it.
 */
public final class MidpHost {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    private static boolean ready;

    private MidpHost() {
    }

    /** Sets the emulator up once; jadFile is read as the MIDlet's attributes. */
    public static synchronized void setUp(String jadFile) throws Exception {
        if (ready) {
            return;
        }
        System.setProperty("java.awt.headless", "true");
        EmulatorContext context = new EmulatorContext() {
            private final DisplayComponent component = new NoUiDisplayComponent();
            private final InputMethod inputMethod = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fontManager = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() { return component; }
            public InputMethod getDeviceInputMethod() { return inputMethod; }
            public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
            public FontManager getDeviceFontManager() { return fontManager; }
            public InputStream getResourceAsStream(String name) {
                return MidpHost.class.getResourceAsStream(name.startsWith("/") ? name : "/" + name);
            }
            public boolean platformRequest(String url) { return false; }
        };
        Common common = new Common(context) {
            {
                try (InputStream in = new FileInputStream(jadFile)) {
                    jad.read(in);
                }
            }
        };
        List<String> params = new ArrayList<>();
        params.add("--rms");
        params.add("memory");
        common.initParams(params, new DeviceEntry("Default device", null,
                "org/microemu/device/default/device.xml", true, false), Phone.class);
        MIDletBridge.setThreadMIDletContext(new MIDletContext());
        MIDletBridge.getRecordStoreManager().init(MIDletBridge.getMicroEmulator());
        ready = true;
    }

    /**
     * MicroEmulator's default device, except that a screen's command changes and its showNotify take
     * one lock. Each of them rebuilds the device's shared soft buttons, and two at once (a game thread
     * adding a command while the event thread shows the screen) can end the event thread with a
     * NullPointerException, after which the phone shows and paints nothing more.
     */
    public static class Phone extends J2SEDevice {
        private static final Object COMMANDS = new Object();
        private UIFactory locked;

        @Override
        public synchronized UIFactory getUIFactory() {
            if (locked != null) {
                return locked;
            }
            final UIFactory device = super.getUIFactory();
            locked = new UIFactory() {
                public EventDispatcher createEventDispatcher(Display display) { return device.createEventDispatcher(display); }
                public AlertUI createAlertUI(Alert alert) { return device.createAlertUI(alert); }
                public CommandUI createCommandUI(Command command) { return device.createCommandUI(command); }
                public ListUI createListUI(javax.microedition.lcdui.List list) { return device.createListUI(list); }
                public TextBoxUI createTextBoxUI(TextBox textBox) { return device.createTextBoxUI(textBox); }

                public CanvasUI createCanvasUI(Canvas canvas) {
                    return new J2SECanvasUI(canvas) {
                        public void addCommandUI(CommandUI c) { synchronized (COMMANDS) { super.addCommandUI(c); } }
                        public void removeCommandUI(CommandUI c) { synchronized (COMMANDS) { super.removeCommandUI(c); } }
                        public void showNotify() { synchronized (COMMANDS) { super.showNotify(); } }
                    };
                }

                public FormUI createFormUI(Form form) {
                    return new J2SEFormUI(form) {
                        public void addCommandUI(CommandUI c) { synchronized (COMMANDS) { super.addCommandUI(c); } }
                        public void removeCommandUI(CommandUI c) { synchronized (COMMANDS) { super.removeCommandUI(c); } }
                        public void showNotify() { synchronized (COMMANDS) { super.showNotify(); } }
                    };
                }
            };
            return locked;
        }
    }

    /** Constructs a MIDlet and makes it current, as the phone does before startApp. */
    public static <M extends MIDlet> M construct(Supplier<M> constructor) throws InterruptedException {
        MIDletBridge.setThreadMIDletContext(new MIDletContext());
        M midlet = constructor.get();
        MIDletBridge.setCurrentMIDlet(midlet);
        sync(midlet);
        return midlet;
    }

    /** Constructs a MIDlet, makes it current and starts it, as the phone does. */
    public static <M extends MIDlet> M start(Supplier<M> constructor) throws Exception {
        M midlet = construct(constructor);
        MIDletBridge.getMIDletAccess(midlet).startApp();
        return midlet;
    }

    /** Whether the MIDlet called notifyDestroyed (MicroEmulator's MIDlet keeps this flag). */
    public static boolean destroyed(MIDlet midlet) {
        try {
            return (Boolean) get(midlet, MIDlet.class, "destroyed");
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** EXIT on the current screen (no sync: the MIDlet is gone after it); fails unless it ends the MIDlet. */
    public static void exit(MIDlet midlet) throws InterruptedException {
        DisplayAccess da = display(midlet);
        for (Object ui : da.getCurrentUI().getCommandsUI()) {
            Command cmd = ((CommandUI) ui).getCommand();
            if ("EXIT".equals(cmd.getLabel())) {
                da.commandAction(cmd, da.getCurrent());
            }
        }
        if (!waitFor(2000, () -> destroyed(midlet))) {
            throw new AssertionError("EXIT did not reach notifyDestroyed");
        }
    }

    /**
     * Starts a constructed MIDlet and lets the phone pause it before its loader thread (the field
     * loaderField) passes the first gauge step, then EXIT on the loading form. Returns what the
     * loader threw, or null when it stopped cleanly.
     */
    public static Throwable exitWhileLoading(MIDlet midlet, String loaderField) throws Exception {
        Thread loader = (Thread) get(midlet, loaderField);
        Throwable[] crash = {null};
        loader.setUncaughtExceptionHandler((t, e) -> crash[0] = e);
        synchronized (midlet) { // the loader's gauge step waits on this lock
            MIDletBridge.getMIDletAccess(midlet).startApp();
            MIDletBridge.getMIDletAccess(midlet).pauseApp();
        }
        exit(midlet);
        loader.join(5000);
        if (loader.isAlive()) {
            throw new AssertionError("the loader did not end after EXIT");
        }
        return crash[0];
    }

    /** The value of a field the test cannot reach by name. */
    public static Object get(Object owner, String name) throws ReflectiveOperationException {
        return get(owner, owner.getClass(), name);
    }

    private static Object get(Object owner, Class<?> type, String name) throws ReflectiveOperationException {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** Sets a field the test cannot reach by name. */
    public static void set(Object owner, String name, Object value) throws ReflectiveOperationException {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(owner, value);
    }

    /** Writes data as the first record of a record store, as a saved game. */
    public static void writeRecord(String store, byte[] data) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(store, true);
        if (rs.getNumRecords() > 0) {
            rs.setRecord(1, data, 0, data.length);
        } else {
            rs.addRecord(data, 0, data.length);
        }
        rs.closeRecordStore();
    }

    /** The first record of a record store. */
    public static byte[] readRecord(String store) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(store, false);
        byte[] data = rs.getRecord(1);
        rs.closeRecordStore();
        return data;
    }

    /** Deletes every record store, so each test starts with no save. */
    public static void clearStores() {
        MIDletBridge.getRecordStoreManager().deleteStores();
    }

    public static DisplayAccess display(MIDlet midlet) {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    public static Displayable current(MIDlet midlet) {
        return display(midlet).getCurrent();
    }

    /** Waits until the events queued so far have been handled. */
    public static void sync(MIDlet midlet) throws InterruptedException {
        final Object done = new Object();
        final boolean[] flag = new boolean[1];
        synchronized (done) {
            Display.getDisplay(midlet).callSerially(() -> {
                synchronized (done) {
                    flag[0] = true;
                    done.notifyAll();
                }
            });
            for (int polls = 0; !flag[0] && polls < 50; polls++) {
                done.wait(100);
            }
        }
    }

    /** Presses and releases a key (UP -1, DOWN -2, LEFT -3, RIGHT -4, or a character such as '5'). */
    public static void press(MIDlet midlet, int key) throws InterruptedException {
        display(midlet).keyPressed(key);
        display(midlet).keyReleased(key);
        sync(midlet);
    }

    /** The labels of the commands on the current screen (read under the lock of the game threads' changes). */
    public static List<String> commands(MIDlet midlet) {
        List<String> labels = new ArrayList<>();
        synchronized (Phone.COMMANDS) {
            for (Object ui : display(midlet).getCurrentUI().getCommandsUI()) {
                labels.add(((CommandUI) ui).getCommand().getLabel());
            }
        }
        return labels;
    }

    /** Sends the command with this label on the current screen; fails when there is none. */
    public static void command(MIDlet midlet, String label) throws InterruptedException {
        DisplayAccess da = display(midlet);
        for (Object ui : da.getCurrentUI().getCommandsUI()) {
            Command cmd = ((CommandUI) ui).getCommand();
            if (label.equals(cmd.getLabel())) {
                da.commandAction(cmd, da.getCurrent());
                sync(midlet);
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + da.getCurrent() + ": " + commands(midlet));
    }

    /** Polls until the condition holds or the time runs out; returns whether it held. */
    public static boolean waitFor(long millis, Supplier<Boolean> condition) throws InterruptedException {
        for (long polls = millis / 20; polls > 0; polls--) {
            if (condition.get()) {
                return true;
            }
            Thread.sleep(20);
        }
        return condition.get();
    }
}
