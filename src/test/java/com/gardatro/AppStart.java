package com.gardatro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.StubServer;
import com.gardatro.components.options.Options;

/**
 * The program's start: runs the app in its host, Robolectric, through the real Application and
 * manifest. Not part of the test run (its name matches none of surefire's default patterns); run
 * it with the command in README.md ("Start"). It does the host's part: it launches the launcher
 * activity, or the intent given by -Dstart.action / -Dstart.data / -Dstart.type / -Dstart.extras
 * (k=v;k2=v2), after copying -Dstart.files into the library's folder, follows the activities and
 * services the app starts, runs the main looper for -Dstart.millis, saves a PNG of the front
 * activity's window to -Dstart.png and prints the front activity's class and the texts on screen.
 * The stand-in server from stubs/ is started and the app's outside addresses are pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<String, Service> services = new HashMap<String, Service>();
    private final List<Activity> activities = new ArrayList<Activity>();

    @Test
    public void start() throws Exception {
        if (System.getProperty("start.qualifiers") != null)
            RuntimeEnvironment.setQualifiers(System.getProperty("start.qualifiers"));
        StubServer stub = new StubServer(0, new File(System.getProperty("start.stubdata", "stubs/data")));
        pointAddressesAt(stub.baseUrl());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        offerBinders();
        putFilesOnDevice();
        try {
            Activity front = launch(startIntent());
            long millis = Long.getLong("start.millis", 2000);
            for (long t = 0; t < millis; t += 100) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                runStartedServices();
                Intent next = shadowOf(app).getNextStartedActivity();
                if (next != null) front = launch(next);
            }
            shadowOf(Looper.getMainLooper()).idle();
            report(front);
        } finally {
            stub.stop();
        }
    }

    /** Points every outside address kept in Options (a web address as its default) at the stand-in. */
    private static void pointAddressesAt(String url) throws IllegalAccessException {
        for (Field field : Options.class.getFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == String.class) {
                Object value = field.get(null);
                if (value != null && value.toString().matches("https?://.*")) field.set(null, url);
            }
        }
    }

    /**
     * The device's storage: copies the files of -Dstart.files (a,b) into the library's folder,
     * the recordings folder, before the launch; a -Dstart.data without a scheme names one of them.
     */
    private static void putFilesOnDevice() throws IOException {
        String files = System.getProperty("start.files");
        if (files == null) return;
        File folder = new File(Options.DARFMDownloadFolder);
        folder.mkdirs();
        for (String name : files.split(","))
            Files.copy(new File(name).toPath(), new File(folder, new File(name).getName()).toPath());
    }

    private Intent startIntent() {
        String action = System.getProperty("start.action");
        String data = System.getProperty("start.data");
        if (action == null && data == null && System.getProperty("start.extras") == null) {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            launcher.setPackage(app.getPackageName());
            return launcher;
        }
        Intent intent = new Intent(action != null ? action : Intent.ACTION_VIEW);
        if (data != null) intent.setDataAndType(data.contains(":") ? Uri.parse(data)
                : Uri.fromFile(new File(Options.DARFMDownloadFolder, data)), System.getProperty("start.type"));
        String extras = System.getProperty("start.extras");
        if (extras != null) {
            for (String pair : extras.split(";")) {
                int eq = pair.indexOf('=');
                if (eq > 0) intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return intent;
    }

    /** Starts the activity for the intent, and the ones it starts in turn; returns the front one. */
    private Activity launch(Intent intent) throws Exception {
        Activity front = null;
        for (int hops = 0; intent != null && hops < 8; hops++) {
            ComponentName cn = intent.getComponent();
            if (cn == null) {
                ResolveInfo ri = app.getPackageManager().resolveActivity(intent,
                        intent.hasCategory(Intent.CATEGORY_LAUNCHER) ? 0 : PackageManager.MATCH_DEFAULT_ONLY);
                if (ri == null) throw new IllegalStateException("No activity for " + intent);
                cn = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
                intent = new Intent(intent).setComponent(cn);
            }
            Class<? extends Activity> cls = Class.forName(cn.getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            front = controller.get();
            activities.add(front);
            shadowOf(Looper.getMainLooper()).idle();
            runStartedServices();
            intent = shadowOf(app).getNextStartedActivity();
        }
        return front;
    }

    /** The host's part for services: creates each started service once and delivers its starts. */
    private void runStartedServices() {
        Intent intent;
        int startId = 1;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            ComponentName cn = resolveService(intent);
            if (cn == null) continue;
            Service service = service(cn, intent);
            service.onStartCommand(intent, 0, startId++);
        }
    }

    private ComponentName resolveService(Intent intent) {
        if (intent.getComponent() != null) return intent.getComponent();
        ResolveInfo ri = app.getPackageManager().resolveService(intent, 0);
        return ri == null ? null : new ComponentName(ri.serviceInfo.packageName, ri.serviceInfo.name);
    }

    private Service service(ComponentName cn, Intent intent) {
        Service service = services.get(cn.getClassName());
        if (service == null) {
            try {
                Class<? extends Service> cls = Class.forName(cn.getClassName()).asSubclass(Service.class);
                service = Robolectric.buildService(cls, intent).create().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            services.put(cn.getClassName(), service);
        }
        return service;
    }

    /**
     * Binding: for each service of the manifest, a bind by its class name gets a binder that
     * creates the service (the same instance the starts reach) when the app first uses it.
     */
    private void offerBinders() throws Exception {
        ServiceInfo[] declared = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services;
        if (declared == null) return;
        for (ServiceInfo info : declared) {
            ComponentName cn = new ComponentName(app.getPackageName(), info.name);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                    new Intent().setComponent(cn), cn, new HostBinder(cn));
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                    new Intent().setClassName(app, info.name), cn, new HostBinder(cn));
        }
    }

    private class HostBinder extends Binder {
        private final ComponentName cn;
        private IBinder real;

        HostBinder(ComponentName cn) {
            this.cn = cn;
        }

        private IBinder real() {
            if (real == null) {
                Intent intent = new Intent().setComponent(cn);
                real = service(cn, intent).onBind(intent);
            }
            return real;
        }

        @Override
        public IInterface queryLocalInterface(String descriptor) {
            return real() == null ? null : real().queryLocalInterface(descriptor);
        }

        @Override
        public String getInterfaceDescriptor() {
            try {
                return real() == null ? null : real().getInterfaceDescriptor();
            } catch (RemoteException e) {
                return null;
            }
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            return real() != null && real().transact(code, data, reply, flags);
        }
    }

    private void report(Activity front) throws Exception {
        System.out.println("FRONT ACTIVITY: " + (front == null ? "none" : front.getClass().getName()));
        if (front == null) return;
        View decor = front.getWindow().getDecorView();
        File png = new File(System.getProperty("start.png", "target/start.png"));
        if (png.getParentFile() != null) png.getParentFile().mkdirs();
        int w = Math.max(decor.getWidth(), 1), h = Math.max(decor.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) dialog.getWindow().getDecorView().draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("SCREENSHOT: " + png.getAbsolutePath() + " (" + w + "x" + h + ")");
        System.out.println("TEXTS ON SCREEN:");
        printTexts(decor);
        if (dialog != null && dialog.isShowing()) {
            System.out.println("DIALOG:");
            printTexts(dialog.getWindow().getDecorView());
        }
    }

    private void printTexts(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0)
                System.out.println("  " + text.toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
