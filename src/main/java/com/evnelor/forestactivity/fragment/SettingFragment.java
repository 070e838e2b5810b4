package com.evnelor.forestactivity.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evnelor.forestactivity.AboutActivity;
import com.evnelor.forestactivity.ActionItems;
import com.evnelor.forestactivity.LoginActivity;
import com.evnelor.forestactivity.MainActivity;
import com.evnelor.forestactivity.ModifyPsdActivity;
import com.evnelor.forestactivity.R;
import com.evnelor.forestactivity.ReplyActivity;
import com.evnelor.forestactivity.ShiYongShuoMingActivity;
import com.evnelor.forestactivity.downofflinemap.DownOffLineActivity;
import com.evnelor.forestactivity.entity.UrlEntry;
import com.evnelor.forestactivity.gpsservice.PollingUtils;
import com.evnelor.forestactivity.ui.LeProgressDialog;
import com.evnelor.forestactivity.ui.UpdateManager;
import com.evnelor.forestactivity.util.FileUtils;
import com.evnelor.forestactivity.util.SystemUtils;
import com.evnelor.forestactivity.util.Util;
import com.evnelor.forestactivity.util.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingFragment extends Fragment implements OnClickListener {
    // 登录状态保持
    private static final String LOGIN_SP = "LOGIN_SP";
    private static final String LOGIN_ID = "LOGIN_ID";
    private static final String LOGIN_TOKEN = "LOGIN_TOKEN";
    private View mSettingUpadetView; // 软件升级
    private View mSettingReplyView; // 常用答复
    private View mSettingShiyongView; // 使用说明
    private View mSettingTijiaologView; // 提交日志
    private View mSettingDeletelogView; // 删除日志
    private View mSettingAboutView; // 关于我们
    private View mSettingExitView; // 退出程序
    private View mSettingLixianMapView; // 离线地图管理
    private SharedPreferences mSharedPreferences;
    private Context mContext;
    private View mSettingModifyPsdView; // 修改密码

    private View mSettingOpenImgView; // 增加、隐藏查看图片权限
    private View mSettingOpenMapView; // 增加、隐藏查看地图权限

    private UpdateManager mUpdateManager;

    private LeProgressDialog mProgressDialog;
    private View mSettingLiuLiangView;
    private TextView liuliangtext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setting_fragment, null);
        TextView save = (TextView) view.findViewById(R.id.action_bar_new);
        save.setVisibility(View.INVISIBLE);
        TextView backBtn = (TextView) view.findViewById(R.id.action_bar_back);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment defaltFragment = new HomeFragment();
                if (getActivity() != null
                        && getActivity() instanceof MainActivity) {
                    MainActivity fca = (MainActivity) getActivity();
                    fca.switchContent(defaltFragment);
                }
            }
        });
        TextView savebut = (TextView) view.findViewById(R.id.action_bar_new);
        savebut.setVisibility(View.INVISIBLE);
        ImageView menuBtn = (ImageView) view.findViewById(R.id.action_bar_menu);
        menuBtn.setVisibility(View.GONE);
        menuBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        TextView title = (TextView) view.findViewById(R.id.action_bar_title_text);
        title.setText(getResources().getString(R.string.app_name));
        initView(view);
        setViewListener();

        long l = TrafficStats.getUidRxBytes(Integer.parseInt(Util.getUid(mContext))) / (1024 * 1024);
        long l1 = TrafficStats.getUidTxBytes(Integer.parseInt(Util.getUid(mContext))) / (1024 * 1024);
        getliuliang(mContext);
        return view;
    }

    private void initView(View view) {
        mSettingReplyView = view.findViewById(R.id.setting_reply);
        mSettingModifyPsdView = view.findViewById(R.id.setting_modify_psd);
        mSettingOpenImgView = view.findViewById(R.id.setting_ui_switch_open_img_btn);
        mSettingOpenMapView = view.findViewById(R.id.setting_ui_switch_open_map_btn);
        mSettingUpadetView = view.findViewById(R.id.setting_update);
        mSettingShiyongView = view.findViewById(R.id.setting_shiyongshuoming);
        mSettingTijiaologView = view.findViewById(R.id.setting_tijiaolog);
        mSettingDeletelogView = view.findViewById(R.id.setting_deletelog);
        mSettingAboutView = view.findViewById(R.id.setting_about);
        mSettingExitView = view.findViewById(R.id.setting_exit);
        mSettingLixianMapView = view.findViewById(R.id.setting_lixianmap);

        mSettingLiuLiangView = view.findViewById(R.id.setting_shiyongliuliang);
        liuliangtext = (TextView) view.findViewById(R.id.liuliang);

    }


    private void setViewListener() {
        mSettingReplyView.setOnClickListener(this);
        mSettingModifyPsdView.setOnClickListener(this);
        mSettingOpenImgView.setOnClickListener(this);
        mSettingOpenMapView.setOnClickListener(this);
        mSettingUpadetView.setOnClickListener(this);
        mSettingReplyView.setOnClickListener(this);
        mSettingShiyongView.setOnClickListener(this);
        mSettingTijiaologView.setOnClickListener(this);
        mSettingDeletelogView.setOnClickListener(this);
        mSettingAboutView.setOnClickListener(this);
        mSettingExitView.setOnClickListener(this);

        mSettingLixianMapView.setOnClickListener(this);
        mSettingLiuLiangView.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_reply:
                Intent mSettingReply = new Intent(mContext, ReplyActivity.class);
                startActivity(mSettingReply);
                break;
            case R.id.setting_modify_psd:
                Intent mSettingModifyPsd = new Intent(mContext, ModifyPsdActivity.class);
                startActivity(mSettingModifyPsd);
                break;
            case R.id.setting_update:
                checkver();
                break;
            case R.id.setting_lixianmap:
                Intent intent = new Intent(mContext, DownOffLineActivity.class);
                startActivity(intent);
                break;
            case R.id.setting_shiyongshuoming:
                Intent intents = new Intent(mContext, ShiYongShuoMingActivity.class);
                intents.putExtra("title", "使用说明");
                intents.putExtra("url", UrlEntry.SHIYONGSHUOMING_URL);
                startActivity(intents);
                break;
            case R.id.setting_tijiaolog:
                File dirs = new File("mnt/sdcard/testlocation.txt");
                upLog("mnt/sdcard/testlocation.txt");
                break;
            case R.id.setting_deletelog:
                deletelog();
                break;
            case R.id.setting_about:
                Intent mSettingAbout = new Intent(mContext, AboutActivity.class);
                startActivity(mSettingAbout);
                break;
            case R.id.setting_exit:
                new AlertDialog.Builder(mContext).setTitle("退出程序").setCancelable(false)
                        .setMessage("确定退出当前程序？")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // 判断gps定位服务有没有开启
                                LocationManager alm = (LocationManager) getActivity()
                                        .getSystemService(
                                                Context.LOCATION_SERVICE);
                                if (alm
                                        .isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
                                    Intent gpsIntent = new Intent();
                                    gpsIntent
                                            .setClassName(
                                                    "com.android.settings",
                                                    "com.android.settings.widget.SettingsAppWidgetProvider");
                                    gpsIntent
                                            .addCategory(Intent.CATEGORY_ALTERNATIVE);
                                    gpsIntent.setData(Uri.parse("custom:3"));
                                    try {
                                        PendingIntent.getBroadcast(
                                                getActivity(), 0, gpsIntent,
                                                0).send();
                                    } catch (PendingIntent.CanceledException e) {
                                        e.printStackTrace();
                                    }
                                }
                                Context context = Utils.context;
                                if (context != null) {
                                    System.out.println(Utils.context);
                                    ActionItems.stoptimer();
                                    ActionItems.lixianstoptimer();
                                    PollingUtils
                                            .stopPollingService(Utils.context);
                                }

                                mSharedPreferences = getActivity()
                                        .getSharedPreferences(LOGIN_SP,
                                                Context.MODE_PRIVATE);
                                SharedPreferences.Editor edit = mSharedPreferences.edit();
                                edit.clear();
                                edit.commit();
                                edit.putString("LOGIN_USER_PHONE", Utils.getLogin_userphone());
                                edit.commit(); //登录用户电话
                                System.exit(0);
                                PollingUtils.exitApp();
                            }
                        }).create().show();
                break;
        }
    }

    // 上传日志文件内容
    private void upLog(final String path) {
        setProgressDialog(true);

        String model = android.os.Build.MODEL;
        String systemVersion = android.os.Build.VERSION.RELEASE;
        PackageManager packageManager = getActivity().getPackageManager();

        PackageInfo packInfo;
        try {
            packInfo = packageManager.getPackageInfo(getActivity()
                            .getPackageName(),
                    0);
            String vername = packInfo.versionName;
            FileUtils.appendToFile(path, "手机型号：" + model + "\r\n" + "手机系统版本：" + systemVersion + "\r\n" + "程序版本：" + vername + "\r\n");

            List<PackageInfo> pinfo = getActivity().getPackageManager()
                    .getInstalledPackages(0);
            if (pinfo != null) {
                for (int i = 0; i < pinfo.size(); i++) {

                    String packName = pinfo.get(i).packageName;
                    Log.d("info", "-->" + packName);
                    FileUtils.appendToFile(path, "手机已安装程序：" + packName + "\r\n");
                }
            }

            ActivityManager manager = (ActivityManager) getActivity().getSystemService(
                    Context.ACTIVITY_SERVICE);

            List<ActivityManager.RunningAppProcessInfo> list = manager.getRunningAppProcesses();
            for (int j = 0; j < list.size(); j++) {
                Log.i(j + "", list.get(j).processName);

                FileUtils.appendToFile(path, "手机正在运行的程序：" + list.get(j).processName + "\r\n");
            }

            FileUtils.appendToFile(path, "机身总内存：" + (SystemUtils.getRomTotalSize(this.getActivity()))
                            + "\r\n机身可用内存：" + SystemUtils.getRomAvailableSize(this.getActivity())
                            + "\r\n sd卡大小：" + SystemUtils.getSDTotalSize(this.getActivity())
                            + "\r\nsd卡剩余容量：" + SystemUtils.getSDAvailableSize(this.getActivity())
                            + "\r\n");
            FileUtils.appendToFile(path, "手机运行内存：" + SystemUtils.getTotalMemory(this.getActivity())
                    + "\r\n 剩余运行内存：" + SystemUtils.getAvailMemory(this.getActivity()) + "\r\n");

        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

        RequestParams params = new RequestParams();
        params.addBodyParameter("login_token", Utils.getLogin_token());
        params.addBodyParameter("file", new File(path));

        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                UrlEntry.COM_UPLOG_URL, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (getActivity() == null) return; // 已离开本页
                        Log.i("aaaa", " img  responseInfo.result = "
                                + responseInfo.result);
                        setProgressDialog(false);
                        try {
                            JSONObject jobj = new JSONObject(responseInfo.result);
                            if (jobj.getString("success").equals("1")) {
                                new AlertDialog.Builder(mContext).setTitle("提示").setCancelable(false)
                                        .setMessage("已上传成功，是否删除该文件？")
                                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.cancel();
                                            }
                                        })
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                File dir = new File("mnt/sdcard/testlocation.txt");
                                                FileUtils.DeleteFile(dir);
                                                Toast.makeText(getActivity(), "已删除成功", Toast.LENGTH_LONG).show();
                                            }
                                        }).create().show();
                            } else {
                                Toast.makeText(getActivity(), jobj.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        if (getActivity() == null) return; // 已离开本页
                        Log.i("aaaa", " head  msg = " + msg);
                        setProgressDialog(false);
                        Toast.makeText(getActivity(), R.string.loading_fail,
                                Toast.LENGTH_LONG).show();
                    }
                });


    }
    //	删除log日志
    private void deletelog() {
        new AlertDialog.Builder(mContext).setTitle("提示").setCancelable(false)
                .setMessage("是否确定删除文件？")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        File dir = new File("mnt/sdcard/testlocation.txt");
                        FileUtils.DeleteFile(dir);
                        Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_LONG).show();
                    }
                }).create().show();
    }
    // 检查版本更新
    private void checkver() {
        int versionCode = 0;
        PackageManager packageManager = getActivity().getPackageManager();
        PackageInfo packInfo;
        try {
            packInfo = packageManager.getPackageInfo(getActivity()
                            .getPackageName(),
                    0);
            versionCode = packInfo.versionCode;
            upverData(versionCode);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    // 检查更新
    private void upverData(final int versionCode) {
            /* POST HTTP请求方式 */
        System.out.println("gf");
        setProgressDialog(true);
        RequestParams params = new RequestParams();
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                UrlEntry.APP_VER_UPP, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (getActivity() == null) return; // 已离开本页
                        Log.i("aaaa",
                                " ver responseInfo.result = "
                                        + responseInfo.result);
                        setProgressDialog(false);
                        getUppDateArray(responseInfo.result, versionCode);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        if (getActivity() == null) return; // 已离开本页
                        setProgressDialog(false);
                        Toast.makeText(getActivity(), R.string.loading_fail,
                                Toast.LENGTH_LONG).show();
                    }
                });
    }

    private void getUppDateArray(String result, int ver) {
        try {
            JSONObject jobj = new JSONObject(result);
            if (jobj.get("success").toString().equals("1")) {
                JSONObject jobj1 = new JSONObject(jobj.get("data").toString());
                int newver = Integer.parseInt(jobj1.get("ver").toString());
                if (newver > ver) {
                    String url = jobj1.get("url").toString();
                    mUpdateManager = new UpdateManager(getActivity());
                    mUpdateManager.update(url, "发现新版本,是否下载？", "");
                    mUpdateManager.checkUpdateInfo();
                } else {
                    Toast.makeText(getActivity(), "当前已是最新版本！",
                            Toast.LENGTH_LONG).show();
                }


            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void logout() {
        setProgressDialog(true);
        RequestParams params = new RequestParams();
        params.addBodyParameter("login_token", Utils.getLogin_token());

        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                UrlEntry.LOGOUT_URL, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (getActivity() == null) return; // 已离开本页
                        setProgressDialog(false);
                        Log.i("forest", " loginout responseInfo.result = "
                                + responseInfo.result);
                        int type = Integer.parseInt(ActionItems
                                .getdatatoArray1(responseInfo.result).get(
                                        "type"));
                        String message = ActionItems.getdatatoArray1(
                                responseInfo.result).get("message");
                        switch (type) {
                            case 1: // Token正确，获取数据
                                getDTOArray(responseInfo.result);
                                break;
                            case 0: // 获取token中发生的错误
                                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG)
                                        .show();
                                break;
                            case -1: // Token过期
                                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG)
                                        .show();
                                Intent intent = new Intent(getActivity(),
                                        LoginActivity.class);

                                SharedPreferences mSharedPreferences = getActivity()
                                        .getSharedPreferences(LOGIN_SP,
                                                Context.MODE_MULTI_PROCESS);
                                SharedPreferences.Editor edit = mSharedPreferences.edit();
                                edit.putString(LOGIN_ID, "");
                                edit.putString(LOGIN_TOKEN, "");
                                edit.putString("UPTIME", "");
                                edit.putString("ROLE", "");
                                edit.putString("PHOTO", "");
                                edit.commit();

                                startActivity(intent);

                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        if (getActivity() == null) return; // 已离开本页
                        setProgressDialog(false);
                        Toast.makeText(getActivity(), R.string.loginout_fail,
                                Toast.LENGTH_LONG).show();
                    }
                });
    }

    @SuppressLint("NewApi")
    public void getDTOArray(String jsonString) {

        try {
            JSONObject jobj = new JSONObject(jsonString);

            if (jobj != null && jobj.getString("success").equals("1")) {
                LocationManager alm = (LocationManager) getActivity()
                        .getSystemService(Context.LOCATION_SERVICE);
                if (alm
                        .isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
                    Intent gpsIntent = new Intent();
                    gpsIntent
                            .setClassName("com.android.settings",
                                    "com.android.settings.widget.SettingsAppWidgetProvider");
                    gpsIntent.addCategory(Intent.CATEGORY_ALTERNATIVE);
                    gpsIntent.setData(Uri.parse("custom:3"));
                    try {
                        PendingIntent.getBroadcast(getActivity(), 0, gpsIntent,
                                0).send();
                    } catch (PendingIntent.CanceledException e) {

                        e.printStackTrace();
                    }


                }

                Context context = Utils.context;
                if (context != null) {
                    System.out.println(Utils.context);
                    ActionItems.stoptimer();
                    PollingUtils.stopPollingService(Utils.context);
                    ActionItems.dingweistopServices(Utils.context);
                }
                mSharedPreferences = getActivity().getSharedPreferences(LOGIN_SP,
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = mSharedPreferences.edit();
                edit.putString(LOGIN_ID, "");
                edit.putString(LOGIN_TOKEN, "");
                edit.commit();
                System.exit(0);
                PollingUtils.exitApp();

            } else if (jobj != null && jobj.getString("success").equals("0")) {
                Toast.makeText(getActivity(), jobj.getString("message"),
                        Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setProgressDialog(boolean isShow) {

        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }

        mProgressDialog = null;
        if (isShow) {
            mProgressDialog = LeProgressDialog.getProgressDialog(getActivity(),
                    R.string.loading, true);
            if (mProgressDialog != null) {
                mProgressDialog.show();
            }
        }
    }

    //获取实时流量
    public void getliuliang(final Context context) {
        Runnable runnableapp = new Runnable() {
            @Override
            public void run() {

                double recvice = TrafficStats.getUidRxBytes(Integer.parseInt(Util.getUid(context))) / 1024; // 以K为单位
                double send = TrafficStats.getUidTxBytes(Integer.parseInt(Util.getUid(context))) / 1024; // 以K为单位
                double l = recvice + send;
                final String text;
                if (l > 1024) {

                    DecimalFormat df = new DecimalFormat("###.00");
                    System.out.println(df.format((recvice + send) / 1024));
                    text = df.format((recvice + send) / 1024) + "MB";
                } else {

                    text = (recvice + send) + "KB";
                }
                // 界面只能在主线程修改
                liuliangtext.post(new Runnable() {
                    @Override
                    public void run() {
                        liuliangtext.setText(text);
                    }
                });

            }
        };
        Thread AppThread = new Thread(runnableapp);
        AppThread.start();
    }
}
