/*
 * Shows one promoted app's icon, and on tap launches the app if installed or else installs or
 * downloads it through the bound download service. setCpaInfo must run before onCreate and
 * onCreateView, because it builds the DownloadEntry the connection attaches and supplies the icon
 * URL initViews reads. onCreate binds the service and registers refreshHandler with an
 * ImageLoader; onDestroy unregisters the callback and undoes both. The connection and callback
 * stub keep downloadEntry current for the tap handler.
 */
package com.bytedance.bdtracker;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.callenia.yjb.root.uninstall.R;
import com.callenia.yjb.root.uninstall.receiver.CpaReceiver;
import com.callenia.yjb.root.uninstall.service.DownloadClient;
import com.callenia.yjb.root.uninstall.service.DownloadEntry;
import com.callenia.yjb.root.uninstall.service.DownloadService;
import com.callenia.yjb.root.uninstall.service.IDownloadService;
import com.callenia.yjb.root.uninstall.util.AppUtils;

import java.io.InputStream;

public class CpaFragment  extends BaseFragment {
    private static final String TAG="CpaFragment";
    private Context appContext;
    private CpaInfo cpaInfo;
    private ImageView iconView;
    private Handler handler=new Handler();
    private ImageLoader imageLoader=null;
    /**
     * Registered with the image loader under code 1 in onCreate and removed in onDestroy.
     */
    final RefreshHandler refreshHandler=new RefreshHandler();
    private IDownloadService downloadService = null;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            downloadService = IDownloadService.DownloadServiceStub.asInterface(iBinder);
            try {
                // A non-null entry from the service replaces the one built by setCpaInfo; any
                // failure leaves the local entry unchanged.
                DownloadEntry entry = downloadService.attachClient(downloadEntry, downloadCallback);
                if (null != entry) {
                    downloadEntry = entry;
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // With no service, later taps do nothing unless the entry is already finished.
            downloadService = null;
        }
    };
    private DownloadEntry downloadEntry;
    private DownloadClient downloadCallback = new DownloadClient.DownloadClientStub() {
        @Override
        public void onDownloadStateChanged(DownloadEntry entry) throws RemoteException {
            // Each callback just stores the entry the service sends, keeping downloadEntry at the
            // latest state for the tap handler.
            downloadEntry = entry;
        }

        @Override
        public void onProgressChanged(DownloadEntry entry, int percent)
                throws RemoteException {
            downloadEntry = entry;
        }

        @Override
        public void onDownloadFinished(DownloadEntry entry)
                throws RemoteException {
            downloadEntry=entry;
        }
    };

    public void setCpaInfo(CpaInfo cpaInfo) {
        this.cpaInfo  =cpaInfo;
        downloadEntry=this.cpaInfo.createDownloadEntry();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The application context is stored here, before onCreate uses it for binding and image
        // loading.
        appContext=activity.getApplicationContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DownloadService.bind(appContext, serviceConnection);
        imageLoader=new ImageLoader(appContext);
        imageLoader.addHandler(refreshHandler,1);
    }
    private void loadIcon(){
        // When loadDrawable returns null the view keeps its current image, and a later message 1
        // to refreshHandler calls this again.
        Drawable drawable=imageLoader.loadDrawable(cpaInfo.iconUrl,0);
        if(drawable!=null){
            iconView.setImageDrawable(drawable);
        }
    }

    @Override
    public void onDestroy() {
        try {
            // The callback is unregistered only while connected and with an entry; errors are
            // ignored so unbinding and handler removal still run.
            if (downloadService != null && downloadEntry != null) {
                downloadService.unregisterClient(downloadEntry, downloadCallback);
            }
        } catch (Exception e) {
        }

        DownloadService.unbind(appContext, serviceConnection);
        imageLoader.removeHandler(refreshHandler);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_cpa,container,false);
        this.initViews(view);
        // viewCreated is set before replaying markVisible, so a fragment marked visible before its
        // view existed gets that pass now.
        viewCreated=true;
        if(visible){
            markVisible();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        viewCreated=false;
        super.onDestroyView();
    }
    @Override
    public void markVisible(){
        super.markVisible();
        if(this.viewCreated){
        }
    }
    @Override
    public void markInvisible() {
        super.markInvisible();
    }

    private void initViews(View view){
        iconView=(ImageView) view.findViewById(R.id.icon);
        // An http URL goes to the image loader; anything else is opened as a path inside the app's
        // assets, and a failure only logs and leaves the view unchanged.
        if(cpaInfo.iconUrl.startsWith("http")){
            loadIcon();
        }else {
            try {
            InputStream ims = getResources().getAssets().open(cpaInfo.iconUrl);
            Drawable d = Drawable.createFromStream(ims, null);
            ims.close();
            iconView.setImageDrawable(d);
        }catch (Exception e){
                Log.d(TAG,"load img faild");
            }

        }
        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isInstalled(appContext, cpaInfo.packageName)) {
                    AppUtils.launchApp(appContext, cpaInfo.packageName);
                } else {
                    // download, or install when the file is already downloaded (state 4); a tap
                    // while the service is not connected does nothing
                    if (downloadEntry.state == DownloadEntry.STATE_FINISHED) {
                        AppUtils.installApk(appContext, downloadEntry.filePath);
                    } else if (downloadService != null) {
                        try {
                            // The id assigned by the service is stored before the PendingIntents
                            // are built, since they use it as request code.
                            downloadEntry.id = downloadService.registerClient(
                                    downloadEntry, downloadCallback);
                            // The CpaInfo is written into a Parcel and its bytes put in the
                            // extra_cpa_data extra for CpaReceiver; the Parcel is recycled once
                            // marshall has returned the bytes.
                            Parcel data = Parcel.obtain();
                            cpaInfo.writeTo(data);
                            data.setDataPosition(0);
                            Intent action = new Intent(appContext, CpaReceiver.class);
                            action.putExtra("extra_cpa_data",
                                    data.marshall());
                            data.recycle();
                            // Both PendingIntents use the entry's id as request code and the same
                            // intent, so they match each other and not those of other downloads.
                            downloadService.enqueueDownload(
                                    downloadEntry,
                                    true,
                                    cpaInfo.appName,
                                    PendingIntent.getBroadcast(appContext, downloadEntry.id, action, 0));
                            downloadService.startDownload(
                                    downloadEntry,
                                    PendingIntent.getBroadcast(appContext, downloadEntry.id, action, 0));
                            // Shown only after all service calls succeed; a RemoteException from
                            // any of them skips it silently.
                            AppUtils.showMessage(appContext,
                                    getString(R.string.download_service_state_downloading,
                                            cpaInfo.appName));
                        } catch (RemoteException e) {
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Bound to the looper of the thread that constructs the fragment; only what 1 triggers an icon
     * reload.
     */
    class RefreshHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==1){
                loadIcon();
            }
        }
    }
}
