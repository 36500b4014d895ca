/*
 * Runs the live view page for one camera. It reads the device from the launch extras and asks the
 * Flutter side, through EngineManager, for the device's model, attributes and recorded days. It
 * then opens a P2P session whose callbacks start video receive, and after that audio receive and
 * send. Every incoming frame goes to the recorder, but frames are decoded to the TextureView or
 * speaker only while the page is visible and the device is online and awake. Button handlers pass
 * checkDevStatus, change shared flags such as canSpeak, isRecording and attData, and send
 * EngineManager requests or P2P commands, while two CountDownTimers hide idle controls after 5
 * seconds and cap a recording at 30 seconds.
 */
package com.example.ssmart_flutter;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.model.DeviceAttData;
import com.example.model.DeviceInfoData;
import com.example.model.ResBaseModel;
import com.example.model.ResDeviceAttModel;
import com.example.model.ResDevicePhysicalData;
import com.example.model.ResDevicePhysicalModel;
import com.example.model.ResStreamRecordCountModel;
import com.example.other.ConstantEnum;
import com.example.other.ItemDecoration;
import com.example.other.LiveDateAdapter;
import com.example.other.LiveDateModel;
import com.example.other.SaveUtils;
import com.example.view.DiscControlView;
import com.idlefish.flutterboost.EventListener;
import com.idlefish.flutterboost.FlutterBoost;
import com.idlefish.flutterboost.FlutterBoostRouteOptions;
import com.idlefish.flutterboost.ListenerRemover;
import com.quanenix.coder.AudioDecoder;
import com.quanenix.coder.AudioEncoder;
import com.quanenix.coder.VideoDecoder;
import com.quanenix.p2p.TIoTAVWriter;
import com.quanenix.p2p.TIoTCmdCtrl;
import com.quanenix.p2p.TIoTCmdPtz;
import com.quanenix.p2p.TIoTP2PClient;
import com.quanenix.p2p.TIoTP2PManager;
import com.quanenix.p2p.TIoTP2PResult;
import com.fenlevex.p2p.FrameData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own P2P client callback, TextureView surface listener, AAC encoder sink and
 * permission listener, so every stream, surface and microphone event arrives at one of the methods
 * below and can read and change the same fields.
 */
public class LiveActivity extends Activity implements TIoTP2PClient.TIoTP2PClientCallBack, TextureView.SurfaceTextureListener, AudioEncoder.EncodeAACDataCallback, PermissionHelper.OnApplyPermissionListener {

    private final String TAG = "LiveActivity";
    /**
     * host and udid are set in initData, udid from the parsed device; both go to every connect
     * call, and udid goes to most requests.
     */
    private String host, udid;
    private DeviceInfoData infoData;
    /**
     * attData starts as a parse of an empty object so that initView has values to draw before the
     * attribute request answers; a successful reply replaces it wholesale.
     */
    private DeviceAttData attData;
    private ResDevicePhysicalData physicalData;
    /**
     * Raw physical-model JSON stays "{}" until the model request succeeds, and is passed unchanged
     * to the settings page.
     */
    private String physicalModelJson = "{}";
    /**
     * Holds the 31 days of the date strip, oldest first and ending with today; the record-count
     * reply sets each day's hasRecord flag.
     */
    private ArrayList<LiveDateModel> mDateList;
    private PermissionHelper mPermissionHelper;

    /**
     * After initData the calendar points at today, and initView reads it for the month label.
     */
    private Calendar calendar;
    /**
     * Returned when the Flutter listener is registered, and used in onDestroy to unregister it.
     */
    private ListenerRemover mRemover;

    //文本
    private TextView mTitleText;

    //导航栏
    private View mNaviView;

    //背景
    private View mPlayBgView;

    //视频播放
    private TextureView mTextureView;
    //横屏状态
    private View mLandNaviView;
    private View mCtl1View;
    private View mCtl2View;
    private View mCtl2LandView;

    //加载
    private View mLoadView;
    private ProgressBar mLoadProBar;
    private ImageButton mLoadImgBtn;
    private TextView mLoadTextView;

    //休眠
    private View mSleepView;
    private ImageButton mSleepImgBtn;
    private TextView mSleepTextView;

    //云台
    private View mPtzView;
    private ImageButton mPtzBtn;
    private View mPtz2View;
    private ImageButton mPtz2Btn;
    private DiscControlView mDiscView;
    private DiscControlView mDisc2View;

    //巡航
    private View mCruiseView;
    private ImageButton mCruiseBtn;
    private Switch mCruiseHSwitch;
    private Switch mCruiseVSwitch;

    //选择器
    private View mCtlNightView;
    private Button mNightBtn;
    private Button mResolutionBtn;

    //日期
    private RecyclerView mDateListView;

    //按钮
    private ImageButton mMirrorBtn;
    private ImageButton mFlipBtn;
    private ImageButton mSpeakBtn;
    private ImageButton mSpeak2Btn;
    private ImageButton mRecordBtn;
    private ImageButton mRecord2Btn;

    //UI状态
    private boolean canVoice = false;
    private boolean canSpeak = false;
    /**
     * Flipped by the zoom button and the landscape back button, and read by configPlayUI,
     * setCtlShowOrHide and onBackPressed.
     */
    private boolean isLandscape = false;
    /**
     * The portrait and landscape pan-tilt panels are tracked separately; resetPtz clears both.
     */
    private boolean isPtz = false;
    private boolean isPtz2 = false;
    private boolean isCruise = false;
    /**
     * Switch states of the open cruise panel; after any switch click at most one of the two is
     * true.
     */
    private boolean isCruiseHorizontal = false;
    private boolean isCruiseVertical = false;

    //P2P
    private TIoTP2PClient mClient;
    /**
     * Created in initP2P; frame callbacks append to it at all times, recorderStart and
     * recorderStop bracket a recording, and its paths feed the merge request.
     */
    private TIoTAVWriter avWriter;

    /**
     * Set false in onPause and true in onResume; while false, frame callbacks skip decoding and
     * microphone audio is not sent.
     */
    private boolean isVisible = true;
    private Integer cruise_direct = 0;//0=停止   1=水平巡航   2=垂直巡航
    /**
     * 0 when the overlay shows offline and 1 when it shows sleep; the overlay button wakes the
     * device only for 1.
     */
    private int sleepType = 0;
    /**
     * Last result code from a connect or video-start callback; Utils.change_p2p_msg turns it into
     * text for later load-overlay and checkDevStatus messages.
     */
    private int p2pRet;

    //音频
    private AudioDecoder mAudioDecoder;
    private AudioEncoder mAudioEncoder;

    //视频
    private VideoDecoder mVideoDecoder;
    /**
     * Frame grabbed when the surface first appears, kept as a blank baseline so later updates can
     * tell when real video has been drawn.
     */
    private Bitmap originBitmap;

    //夜视、画质文本
    private HashMap<Integer, String> nightMap, resolutionMap;
    private int ctlType = 0; //0=画质  1=夜视

    //录像
    private boolean isRecording = false;
    private CountDownTimer mRecordTimer;
    /**
     * Milliseconds left on the recording countdown, from its latest tick; liveRecordAction uses it
     * for the minimum-length rule.
     */
    private long mRecordCount;
    private CountDownTimer mHideTimer;
    /**
     * Whether the overlay controls are shown; a background tap toggles it and the hide timer
     * clears it.
     */
    private boolean isCtlShow = true;

    /**
     * Runs for each eventToNative event from Flutter; every key in arg is optional, and only the
     * keys present change state.
     */
    private EventListener listener = (key, arg) -> {
        Log.i(TAG, " listener key: " + key + " arg: " + arg);
        if (key.equals("eventToNative")) {

            String deviceName = (String) arg.get("deviceName");
            if (deviceName != null) {
                infoData.deviceName = deviceName;
                mTitleText.setText(infoData.deviceName);
            }

            Integer light = (Integer) arg.get("nightVision.light");
            if (light != null) {
                attData.nightVision.light = light;
            }

            Integer sleep = (Integer) arg.get("sleep");
            if (sleep != null) {
                infoData.sleep = sleep;
                attData.sleep = sleep;
                // Going to sleep shuts down every live control: both pan-tilt panels and the
                // cruise panel close, talk turns off, the cap timer is cancelled so its onFinish
                // can't stop the recording a second time, and an active recording is stopped and
                // merged, because isNoSilent now blocks decoding and mic sending.
                if (sleep == 1) {
                    // 休眠
                    showSleepUI(1);
                    resetPtz();
                    resetCruise();
                    resetSpeak();
                    rTimerStop();
                    if (isRecording) {
                        recorderStop();
                    }
                } else {
                    hideSleepUI();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live);
        // Order matters here: audio permissions are requested first so the codecs can start in
        // onAfterApplyAllPermission, initData must precede initView because initView reads
        // calendar, mDateList, infoData and attData, and initP2P comes last because it drives the
        // load and sleep overlays found in initView.
        mPermissionHelper = new PermissionHelper(this, this);
        mPermissionHelper.applyPermissions(PermissionHelper.REQUEST_CODE_AUDIO);
        mPermissionHelper.applyPermissions(PermissionHelper.REQUEST_CODE_ALBUM);
        // Registers the listener for Flutter's device-change events and keeps the remover for
        // onDestroy.
        mRemover = FlutterBoost.instance().addEventListener("eventToNative", listener);
        initData();
        initView();
        initP2P();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
        // Frame and microphone callbacks check this flag, so decoding and talk pause while the
        // page is not in front, but frames still reach the recorder.
        isVisible = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
        isVisible = true;
    }

    /**
     * Parses the launch extras, builds the date strip and label maps, then fires three
     * EngineManager requests whose callbacks fill the physical model, the attributes and the
     * recorded days; these callbacks touch views that initView assigns.
     */
    private void initData() {
        //获取数据
        Bundle extras = getIntent().getExtras();
        // The launching intent must carry host and dev extras; dev is a device JSON string that
        // DeviceInfoData parses.
        host = extras.getString("host");
        String devString = extras.getString("dev");
        infoData = new DeviceInfoData(devString);
        attData = new DeviceAttData("{}");
        udid = infoData.udid;

        //日期列表
        Date date = new Date();
        calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Stepping back 31 days and then adding one day before each of 31 reads makes entry 0
        // thirty days ago and entry 30 today, which is why only i == 30 is marked isToday; the
        // calendar is left on today.
        calendar.add(Calendar.DATE, -31);
        mDateList = new ArrayList<>();
        for (int i = 0; i < 31; i++) {
            calendar.add(Calendar.DATE, 1);
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DATE);
            LiveDateModel item = new LiveDateModel(year, month, day);
            item.isToday = 31 == (i + 1);
            mDateList.add(item);
        }

        //夜视、画质文本
        nightMap = new HashMap<>();
        nightMap.put(0, "自动");
        nightMap.put(1, "开启");
        nightMap.put(2, "关闭");
        resolutionMap = new HashMap<>();
        resolutionMap.put(0, "标清");
        resolutionMap.put(1, "高清");
        resolutionMap.put(2, "超清");

        //设备物模型
        HashMap<String, Object> physicalMap = new HashMap<>();
        physicalMap.put("pid", infoData.pid);
        physicalMap.put("tslVersion", infoData.tslVersion);
        EngineManager.share().invokeMethod("ApiReqDevicePhysical", physicalMap, new EngineManager.Callback() {

            @Override
            public void result(String model) {
                Log.i(TAG, "请求物模型" + model);
                physicalModelJson = model;
                ResDevicePhysicalModel resModel = new ResDevicePhysicalModel(model);
                // Only code 0 stores the model and adjusts the controls; otherwise the buttons
                // keep their layout visibility and the default resolution labels stay.
                if (resModel.code == 0) {
                    physicalData = resModel.data;
                    configPhysicalUI();
                }
            }
        });


        //设备属性
        HashMap<String, Object> attMap = new HashMap<>();
        attMap.put("udid", udid);
        EngineManager.share().invokeMethod("ApiReqDeviceAtt", attMap, new EngineManager.Callback() {
            @Override
            public void result(String model) {
                Log.i(TAG, "请求属性" + model);
                ResDeviceAttModel resModel = new ResDeviceAttModel(model);
                // On success attData is replaced and the mirror, flip, resolution and night
                // buttons are redrawn from it; on failure the placeholder values remain.
                if (resModel.code == 0) {
                    attData = resModel.data;
                    configAttUI();
                }
            }
        });

        //录像日期
        EngineManager.share().invokeMethod("ApiReqRecordAllCount", attMap, new EngineManager.Callback() {
            @Override
            public void result(String model) {
                Log.i(TAG, "请求录像" + model);
                ResStreamRecordCountModel resModel = new ResStreamRecordCountModel(model);
                if (resModel.code == 0) {
                    // A day is marked when its format string exactly equals one of the returned
                    // day strings; returned days outside the 31-day window simply match nothing.
                    ArrayList<String> daysList = new ArrayList<>();
                    for (int i = 0; i < resModel.data.size(); i++) {
                        String tDay = resModel.data.get(i).day;
                        daysList.add(tDay);
                    }

                    for (int i = 0; i < mDateList.size(); i++) {
                        LiveDateModel item = mDateList.get(i);
                        item.hasRecord = daysList.contains(item.format);
                    }
                    mDateListView.getAdapter().notifyDataSetChanged();
                    // Scrolls to the last entry so today is visible after the refresh.
                    mDateListView.scrollToPosition(mDateList.size() - 1);
                } else {
                    Toast.makeText(LiveActivity.this, resModel.msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Finds the views and wires every handler; most handlers restart the 5-second hide timer first
     * and then must pass checkDevStatus before acting.
     */
    private void initView() {
        //导航栏
        mNaviView = findViewById(R.id.activity_live_navi);
        mPlayBgView = findViewById(R.id.live_bg_view);

        //日期列表
        TextView dateText = findViewById(R.id.live_date_text3);
        // The month label uses the calendar that initData left on today.
        dateText.setText(new SimpleDateFormat("yyyy-MM").format(calendar.getTime()));

        mDateListView = findViewById(R.id.live_date_view);
        LiveDateAdapter adapter = new LiveDateAdapter(mDateList);
        adapter.setOnItemClickListener(new LiveDateAdapter.OnItemClickListener() {

            @Override
            public void onClick(int position) {
                Log.i(TAG, "onClick : " + position);
                LiveDateModel model = mDateList.get(position);
                // Only days with a cloud recording open the Flutter record page with udid and the
                // day's format string; results for its requestCode 101 reach the else branch of
                // onActivityResult.
                if (model.hasRecord) {
                    //进入录像页
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("udid", udid);
                    map.put("date", model.format);
                    FlutterBoostRouteOptions options = new FlutterBoostRouteOptions.Builder()
                            .pageName("VideoRecordPage")
                            .arguments(map)
                            .requestCode(101)
                            .build();
                    FlutterBoost.instance().open(options);
                } else {
                    Toast.makeText(LiveActivity.this, "该日期没有云存储录像，请查看其他日期", Toast.LENGTH_SHORT).show();
                }
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mDateListView.setLayoutManager(linearLayoutManager);
        mDateListView.addItemDecoration(new ItemDecoration(25, 0, 35, 20));
        mDateListView.setAdapter(adapter);

        //设备名称
        mTitleText = findViewById(R.id.live_navi_title);
        mTitleText.setText(infoData.deviceName);

        // Starts the first idle countdown, so untouched controls hide 5 seconds after the page
        // opens.
        hTimerStart();
        //播放容器
        mPlayBgView.setBackgroundColor(0xFF000000);
        mPlayBgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the video toggles the controls; only showing them restarts the
                // countdown, so hidden controls stay hidden until the next tap.
                isCtlShow = !isCtlShow;
                setCtlShowOrHide();
                if (isCtlShow) {
                    hTimerStart();
                }
            }
        });
        TextureView textureView = findViewById(R.id.live_texture_view);
        // Registering here means onSurfaceTextureAvailable, which builds the video decoder, runs
        // once the view has a surface.
        textureView.setSurfaceTextureListener(this);
        textureView.setVisibility(View.VISIBLE);
        mTextureView = textureView;
        mLandNaviView = findViewById(R.id.activity_live_navi_land);
        mCtl1View = findViewById(R.id.activity_live_ctl1);
        mCtl2View = findViewById(R.id.activity_live_ctl2);
        mCtl2LandView = findViewById(R.id.activity_live_ctl2_land);

        //加载
        mLoadView = findViewById(R.id.activity_live_load);
        mLoadProBar = findViewById(R.id.live_load_pro_bar);
        mLoadImgBtn = findViewById(R.id.live_load_img_btn);
        mLoadTextView = findViewById(R.id.live_load_text_view);
        mLoadImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reconnect only when the device is reported online; recState is reset to END
                // first, as in initP2P, so checks that need NORMAL fail until the new stream
                // reports.
                if (infoData.online()) {
                    showLoadUI(true, "正在连接设备");
                    mClient.recState = TIoTP2PResult.REC_MEDIA_END;
                    mClient.startConnect(udid, host);
                }
            }
        });

        mSleepView = findViewById(R.id.activity_live_sleep);
        mSleepImgBtn = findViewById(R.id.live_sleep_img_btn);
        mSleepTextView = findViewById(R.id.live_sleep_text_view);
        mSleepImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // sleepType 0 means offline, which this button cannot change, so taps then do
                // nothing.
                if (sleepType == 1) {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("udid", udid);
                    map.put("sleep", 0);
                    EngineManager.share().invokeMethod("ApiReqSleepSet", map, new EngineManager.Callback() {
                        @Override
                        public void result(String json) {
                            ResBaseModel model = new ResBaseModel(json);
                            // Local state and the overlay change only after the server accepts;
                            // Flutter is then sent the same udid and sleep keys so its own view
                            // matches.
                            if (model.code == 0) {
                                hideSleepUI();
                                infoData.sleep = 0;
                                attData.sleep = 0;

                                HashMap<String, Object> map = new HashMap<>();
                                map.put("udid", udid);
                                map.put("sleep", 0);
                                FlutterBoost.instance().sendEventToFlutter("eventToFlutter", map);
                            }
                        }
                    });
                }
            }
        });

        //导航栏---返回
        ImageButton backBtn = findViewById(R.id.live_navi_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //导航栏---设置
        ImageButton moreBtn = findViewById(R.id.live_navi_more);
        moreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button stays disabled until the attribute request answers on either branch,
                // so repeated taps cannot open two settings pages.
                moreBtn.setEnabled(false);
                //获取设备属性
                HashMap<String, Object> map = new HashMap<>();
                map.put("udid", udid);

                EngineManager.share().invokeMethod("ApiReqDeviceAtt", map, new EngineManager.Callback() {
                    @Override
                    public void result(String model) {
                        Log.i(TAG, "请求属性" + model);
                        ResDeviceAttModel resModel = new ResDeviceAttModel(model);
                        if (resModel.code == 0) {
                            attData = resModel.data;

                            //进入设置页
                            HashMap<String, Object> extensions = new HashMap<>();
                            // Passes the device, the fresh attribute JSON and the stored physical
                            // JSON as strings; requestCode 100 routes the page's result to
                            // onActivityResult.
                            extensions.put("dev", infoData.toJsonString());
                            extensions.put("att", model);
                            extensions.put("phy", physicalModelJson);

                            FlutterBoostRouteOptions options = new FlutterBoostRouteOptions.Builder()
                                    .pageName("DevSetPage")
                                    .arguments(extensions)
                                    .requestCode(100)
                                    .build();
                            FlutterBoost.instance().open(options);
                        } else {
                            Toast.makeText(LiveActivity.this, "获取设备信息失败", Toast.LENGTH_SHORT).show();
                        }
                        moreBtn.setEnabled(true);
                    }
                });
            }
        });

        //控制栏1
        ImageButton voiceBtn = findViewById(R.id.live_ctl1_voice_btn);
        // Starts with the _s icon while canVoice is false; each allowed tap flips canVoice and the
        // icon together.
        voiceBtn.setImageResource(R.mipmap.device_live_voice_s);
        voiceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hTimerStart();
                if (!checkDevStatus(ConstantEnum.LiveCtlType.voice)) {
                    return;
                }
                canVoice = !canVoice;
                int img = (canVoice ? R.mipmap.device_live_voice_n : R.mipmap.device_live_voice_s);
                voiceBtn.setImageResource(img);
            }
        });

        mMirrorBtn = findViewById(R.id.live_ctl1_mirror_btn);
        // Drawn from the placeholder attData at first; configAttUI redraws it when the attributes
        // arrive.
        mMirrorBtn.setImageResource(attData.videoPara.mirror == 1 ? R.mipmap.device_live_mirror_s : R.mipmap.device_live_mirror_n);
        mMirrorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hTimerStart();
                //设备在线且不休眠
                if (!checkDevStatus(ConstantEnum.LiveCtlType.mirror)) {
                    return;
                }
                // The flag flips and the icon updates before the request is sent; the reply only
                // becomes a toast through showResult.
                attData.videoPara.mirror = attData.videoPara.mirror == 1 ? 0 : 1;
                mMirrorBtn.setImageResource(attData.videoPara.mirror == 1 ? R.mipmap.device_live_mirror_s : R.mipmap.device_live_mirror_n);

                HashMap<String, Object> map = new HashMap<>();
                map.put("udid", udid);
                map.put("video_para", attData.videoPara.toJsonMap());

                EngineManager.share().invokeMethod("ApiReqMirrorSet", map, new EngineManager.Callback() {
                    @Override
                    public void result(String model) {
                        showResult(model);
                    }
                });
            }
        });

        mFlipBtn = findViewById(R.id.live_ctl1_flip_btn);
        mFlipBtn.setImageResource(attData.videoPara.flip == 1 ? R.mipmap.device_live_flip_s : R.mipmap.device_live_flip_n);
        mFlipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hTimerStart();
                //设备在线且不休眠
                if (!checkDevStatus(ConstantEnum.LiveCtlType.flip)) {
                    return;
                }
                // Same pattern as mirror: local toggle and icon first, then the whole videoPara
                // map is sent.
                attData.videoPara.flip = attData.videoPara.flip == 1 ? 0 : 1;
                mFlipBtn.setImageResource(attData.videoPara.flip == 1 ? R.mipmap.device_live_flip_s : R.mipmap.device_live_flip_n);

                HashMap<String, Object> map = new HashMap<>();
                map.put("udid", udid);
                map.put("video_para", attData.videoPara.toJsonMap());

                EngineManager.share().invokeMethod("ApiReqFlipSet", map, new EngineManager.Callback() {
                    @Override
                    public void result(String model) {
                        showResult(model);
                    }
                });
            }
        });

        ImageButton zoomBtn = findViewById(R.id.live_ctl1_zoom_btn);
        zoomBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hTimerStart();
                if (!checkDevStatus(ConstantEnum.LiveCtlType.zoom)) {
                    return;
                }
                // The zoom button is the portrait way into full screen; configPlayUI applies
                // orientation, layout and panel resets.
                isLandscape = !isLandscape;
                configPlayUI();
            }
        });

        //控制栏2----竖屏

        //截图
        ImageButton snapBtn = findViewById(R.id.live_ctl2_snap_btn);
        snapBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The capture reads the TextureView's current frame; snap needs media state NORMAL
                // in checkDevStatus, so without a live stream a toast shows instead.
                if (!checkDevStatus(ConstantEnum.LiveCtlType.snap)) {
                    return;
                }
                Bitmap bitmap = mTextureView.getBitmap();
                boolean flag = SaveUtils.saveBitmapToAlbum(LiveActivity.this, bitmap);
                Toast.makeText(LiveActivity.this, (flag ? "截图已保存在系统相册" : "截图失败"), Toast.LENGTH_SHORT).show();
            }
        });

        //截图---横屏
        ImageButton snapLandBtn = findViewById(R.id.live_ctl2_land_snap_btn);
        snapLandBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hTimerStart();
                if (!checkDevStatus(ConstantEnum.LiveCtlType.snap)) {
                    return;
                }
                Bitmap bitmap = mTextureView.getBitmap();
                boolean flag = SaveUtils.saveBitmapToAlbum(LiveActivity.this, bitmap);
                Toast.makeText(LiveActivity.this, (flag ? "截图已保存在系统相册" : "截图失败"), Toast.LENGTH_SHORT).show();
            }
        });

        //对讲
        mSpeakBtn = findViewById(R.id.live_ctl2_speak_btn);
        mSpeakBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //设备在线且不休眠
                if (!checkDevStatus(ConstantEnum.LiveCtlType.speak)) {
                    return;
                }
                // Both talk buttons share canSpeak through configSpeakUI, so either one turns talk
                // on or off for both orientations.
                configSpeakUI();
            }
        });

        //对讲---横屏
        mSpeak2Btn = findViewById(R.id.live_ctl2_land_speak_btn);
        mSpeak2Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hTimerStart();
                //设备在线且不休眠
                if (!checkDevStatus(ConstantEnum.LiveCtlType.speak)) {
                    return;
                }
                configSpeakUI();
            }
        });

        //录像
        mRecordBtn = findViewById(R.id.live_ctl2_record_btn);
        mRecordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // liveRecordAction does its own status and length checks; both record buttons
                // drive the same recording.
                liveRecordAction();
            }
        });

        //录像---横屏
        mRecord2Btn = findViewById(R.id.live_ctl2_land_record_btn);
        mRecord2Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hTimerStart();
                liveRecordAction();
            }
        });

        //导航栏----横屏
        ImageButton backBtn2 = findViewById(R.id.live_navi_land_back);
        backBtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hTimerStart();
                // The landscape back button always returns to portrait rather than leaving the
                // page.
                isLandscape = false;
                configPlayUI();
            }
        });

        //巡航
        mCruiseView = findViewById(R.id.activity_live_ctl_cruise);
        mCruiseBtn = findViewById(R.id.live_ctl2_cruise_btn);
        mCruiseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //设备在线且不休眠
                if (!checkDevStatus(ConstantEnum.LiveCtlType.cruise)) {
                    return;
                }
                // When the panel opens, the switches and their flags are set from the last
                // direction the device confirmed.
                mCruiseHSwitch.setChecked(cruise_direct == 1);
                mCruiseVSwitch.setChecked(cruise_direct == 2);
                isCruiseHorizontal = cruise_direct == 1;
                isCruiseVertical = cruise_direct == 2;

                // Opening cruise closes the pan-tilt panel, and the pan-tilt button does the
                // reverse, so at most one portrait panel is visible.
                isCruise = !isCruise;
                mCruiseBtn.setImageResource(isCruise ? R.mipmap.device_live_cruise_s : R.mipmap.device_live_cruise_n);
                mCruiseView.setVisibility(isCruise ? View.VISIBLE : View.GONE);

                isPtz = false;
                mPtzBtn.setImageResource(R.mipmap.device_live_ptz_n);
                mPtzView.setVisibility(View.GONE);
            }
        });

        mCruiseHSwitch = findViewById(R.id.live_ctl_cruise_h_switch);
        mCruiseHSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning one direction on turns the other off, so sendCruise sees at most one
                // flag; turning the active one off leaves both false and sends a stop.
                isCruiseHorizontal = !isCruiseHorizontal;
                if (isCruiseHorizontal) {
                    mCruiseVSwitch.setChecked(false);
                    isCruiseVertical = false;
                }
                sendCruise();
            }
        });
        mCruiseVSwitch = findViewById(R.id.live_ctl_cruise_v_switch);
        mCruiseVSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the horizontal switch: vertical on clears horizontal before the
                // command is built.
                isCruiseVertical = !isCruiseVertical;
                if (isCruiseVertical) {
                    mCruiseHSwitch.setChecked(false);
                    isCruiseHorizontal = false;
                }
                sendCruise();
            }
        });

        //ptz-竖屏
        mPtzView = findViewById(R.id.activity_live_ctl_ptz);
        mPtzBtn = findViewById(R.id.live_ctl2_ptz_btn);
        mPtzBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //设备在线且不休眠
                if (!checkDevStatus(ConstantEnum.LiveCtlType.ptz)) {
                    return;
                }
                isPtz = !isPtz;
                mPtzBtn.setImageResource(isPtz ? R.mipmap.device_live_ptz_s : R.mipmap.device_live_ptz_n);
                mPtzView.setVisibility(isPtz ? View.VISIBLE : View.GONE);

                isCruise = false;
                mCruiseBtn.setImageResource(R.mipmap.device_live_cruise_n);
                mCruiseView.setVisibility(View.GONE);
            }
        });

        //ptz----横屏
        mPtz2View = findViewById(R.id.activity_live_ctl_ptz_land);
        // Tapping the landscape pan-tilt overlay closes it and restores the white idle icon.
        mPtz2View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPtz2 = false;
                mPtz2Btn.setImageResource(R.mipmap.device_live_ptz_n_w);
                mPtz2View.setVisibility(View.GONE);
            }
        });
        mPtz2Btn = findViewById(R.id.live_ctl2_land_ptz_btn);
        mPtz2Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hTimerStart();
                //设备在线且不休眠
                if (!checkDevStatus(ConstantEnum.LiveCtlType.ptz)) {
                    return;
                }
                isPtz2 = !isPtz2;
                mPtz2Btn.setImageResource(isPtz2 ? R.mipmap.device_live_ptz_s : R.mipmap.device_live_ptz_n_w);
                mPtz2View.setVisibility(isPtz2 ? View.VISIBLE : View.GONE);
            }
        });

        mCtlNightView = findViewById(R.id.activity_live_ctl_night);
        mNightBtn = findViewById(R.id.live_ctl1_night_btn);
        mResolutionBtn = findViewById(R.id.live_ctl1_resolution_btn);
        // Labels come from the placeholder attData now and are redrawn by configAttUI once
        // attributes arrive.
        configNightData();
        configResolutionData();
        mCtlNightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 closes the picker without sending anything.
                hideCtlUI(-1);
            }
        });

        //夜视
        mNightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hTimerStart();
                if (!checkDevStatus(ConstantEnum.LiveCtlType.ir)) {
                    return;
                }
                // ctlType tells showCtlUI and hideCtlUI which setting the shared three-button
                // picker edits.
                ctlType = 1;
                showCtlUI();
            }
        });

        //画质
        mResolutionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hTimerStart();
                if (!checkDevStatus(ConstantEnum.LiveCtlType.resolution)) {
                    return;
                }
                ctlType = 0;
                showCtlUI();
            }
        });

        Button nightAuto = findViewById(R.id.activity_live_ctl_night_auto);
        nightAuto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three picker buttons pass 0, 1 or 2, used directly as the new night mode or
                // resolution value.
                hideCtlUI(0);
            }
        });

        Button nightOpen = findViewById(R.id.activity_live_ctl_night_open);
        nightOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideCtlUI(1);
            }
        });

        Button nightClose = findViewById(R.id.activity_live_ctl_night_close);
        nightClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideCtlUI(2);
            }
        });

        addDisView();
    }

    /**
     * Builds two disc controls, one inside each pan-tilt panel, which must be LinearLayouts for
     * the casts below; both forward presses and releases to sendPtz.
     */
    private void addDisView() {
        mDiscView = new DiscControlView(this);
        mDiscView.setChangeStateListener(new DiscControlView.ChangeStateListener() {

            @Override
            public void onChangeState(int s, boolean isDown) {
                Log.i(TAG, " onChangeState: " + s + " isDown " + isDown);
                sendPtz(s, isDown);
            }
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(100, 60, 100, 0);
        ((LinearLayout) mPtzView).addView(mDiscView, params);

        mDisc2View = new DiscControlView(this);
        mDisc2View.setRenderStyle(null, 0x4B000000, 0x96000000);
        mDisc2View.setChangeStateListener(new DiscControlView.ChangeStateListener() {

            @Override
            public void onChangeState(int s, boolean isDown) {
                Log.i(TAG, " onChangeState2: " + s + " isDown " + isDown);
                sendPtz(s, isDown);
            }
        });
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        params2.setMargins(0, 200, 20, 160);
        ((LinearLayout) mPtz2View).addView(mDisc2View, params2);
    }

    // 巡航数据
    private void getCruiseData() {
        // cmd 0 asks the device for its current pan-tilt parameters; only cruise_direct is read
        // from the reply.
        HashMap<String, Object> map = new HashMap<>();
        map.put("cmd", 0);
        String json = Utils.toJsonStr(map);

        mClient.sendCmd(TIoTCmdCtrl.PTZ_GET_PARAM, json, new TIoTP2PClient.CommandCallBack() {
            @Override
            public void result(int ret, String data) {
                Log.i(TAG, "p2p result:" + ret + " " + data);
                // A failing code or unparsable reply leaves cruise_direct at its earlier value, 0
                // at start.
                if (ret == 0) {
                    try {
                        JSONObject json = new JSONObject(data);
                        cruise_direct = json.optInt("cruise_direct", 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    //发送巡航
    private void sendCruise() {
        HashMap<String, Object> map = new HashMap<>();
        HashMap<String, Object> config = new HashMap<>();

        // For example, horizontal on sends START_CRUISE with config cruise_direct 1, vertical on
        // sends it with 2, and both off send STOP_CRUISE with 0.
        if (isCruiseHorizontal || isCruiseVertical) {
            map.put("cmd", TIoTCmdPtz.START_CRUISE);
            config.put("cruise_direct", isCruiseHorizontal ? 1 : 2);
        } else {
            map.put("cmd", TIoTCmdPtz.STOP_CRUISE);
            config.put("cruise_direct", 0);
        }
        map.put("config", config);
        String json = Utils.toJsonStr(map);

        mClient.sendCmd(TIoTCmdCtrl.PTZ_CONTROL_CMD, json, new TIoTP2PClient.CommandCallBack() {
            @Override
            public void result(int ret, String data) {
                Log.i(TAG, "p2p result:" + ret + " " + data);

                String msg;
                if (ret != 0) {
                    msg = Utils.change_p2p_msg(ret, "设置失败");
                } else {
                    // cruise_direct changes only after the device confirms, so a failure keeps the
                    // last confirmed direction, which the panel restores when reopened; the flags
                    // are read when the reply arrives, not when the command was sent.
                    if (isCruiseHorizontal || isCruiseVertical) {
                        msg = isCruiseHorizontal ? "已开启水平巡航" : "已开启垂直巡航";
                        cruise_direct = isCruiseHorizontal ? 1 : 2;
                    } else {
                        msg = "已停止巡航";
                        cruise_direct = 0;
                    }
                }
                Toast.makeText(LiveActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    //云台控制
    private void sendPtz(int direct, boolean isDown) {
        HashMap<String, Object> map = new HashMap<>();

        // Disc directions map as 1 down, 2 left, 3 up, 4 right, with any other value sending
        // reset; a release of any direction sends STOP, so holding 3 and lifting sends MOVE_UP
        // then STOP.
        if (isDown) {
            if (direct == 1) {
                map.put("cmd", TIoTCmdPtz.MOVE_DOWN);
            } else if (direct == 2) {
                map.put("cmd", TIoTCmdPtz.MOVE_LEFT);
            } else if (direct == 3) {
                map.put("cmd", TIoTCmdPtz.MOVE_UP);
            } else if (direct == 4) {
                map.put("cmd", TIoTCmdPtz.MOVE_RIGHT);
            } else {
                map.put("cmd", TIoTCmdPtz.RESET);
            }
        } else {
            map.put("cmd", TIoTCmdPtz.STOP);//停止
        }

        String json = Utils.toJsonStr(map);

        mClient.sendCmd(TIoTCmdCtrl.PTZ_CONTROL_CMD, json, new TIoTP2PClient.CommandCallBack() {
            @Override
            public void result(int ret, String data) {
                Log.i(TAG, "p2p result:" + ret + " " + data);
                // Success is silent; only a failing code shows a toast with the mapped message.
                if (ret != 0) {
                    String msg = Utils.change_p2p_msg(ret, "设置失败");
                    Toast.makeText(LiveActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The overlay is made visible either way; show true gives the spinner with the reload button
     * hidden, and false gives the reload button instead of the spinner.
     */
    private void showLoadUI(boolean show, String text) {
        mLoadView.setVisibility(View.VISIBLE);
        mLoadProBar.setVisibility(show ? View.VISIBLE : View.GONE);
        mLoadImgBtn.setVisibility(show ? View.GONE : View.VISIBLE);
        mLoadImgBtn.setImageResource(R.mipmap.device_live_reload);
        mLoadTextView.setText(text);
    }

    /**
     * In the shown code this is called only from onSurfaceTextureUpdated, once real video differs
     * from the blank baseline.
     */
    private void hideLoadUI() {
        if (mLoadView.getVisibility() != View.GONE) {
            mLoadView.setVisibility(View.GONE);
        }
    }

    /**
     * type 1 shows the sleep look and any other value the offline look; the type is saved so the
     * overlay button knows whether waking is possible.
     */
    private void showSleepUI(int type) {
        sleepType = type;
        mSleepView.setVisibility(View.VISIBLE);
        mSleepImgBtn.setImageResource(type == 1 ? R.mipmap.device_live_sleep : R.mipmap.device_live_offline);
        mSleepTextView.setText(type == 1 ? "设备休眠中，点击唤醒摄像机" : "设备已离线");
    }

    private void hideSleepUI() {
        if (mSleepView.getVisibility() != View.GONE) {
            mSleepView.setVisibility(View.GONE);
        }
    }

    /**
     * The device model decides which controls exist: resolution modes replace the label map, and a
     * null ptz or cruise hides those buttons along with their spacer views.
     */
    private void configPhysicalUI() {
        if (physicalData.resolution != null) {
            resolutionMap.clear();
            // From here on, configResolutionData and showCtlUI look up keys 0 to 2 in the device's
            // own map.
            resolutionMap.putAll(physicalData.resolution.modes);
        }

        boolean hasPtz = physicalData.ptz != null;
        boolean hasCruise = physicalData.cruise != null;

        mPtzBtn.setVisibility(hasPtz ? View.VISIBLE : View.GONE);
        mPtz2Btn.setVisibility(hasPtz ? View.VISIBLE : View.GONE);

        mCruiseBtn.setVisibility(hasCruise ? View.VISIBLE : View.GONE);
        findViewById(R.id.live_ctl2_space_1).setVisibility(hasCruise ? View.VISIBLE : View.GONE);
        findViewById(R.id.live_ctl2_space_6).setVisibility(hasPtz ? View.VISIBLE : View.GONE);
        findViewById(R.id.live_ctl2_land_space_5).setVisibility(hasPtz ? View.VISIBLE : View.GONE);
    }

    /**
     * Redraws every attribute-driven control from attData; called once the attribute request
     * succeeds.
     */
    private void configAttUI() {
        mMirrorBtn.setImageResource(attData.videoPara.mirror == 1 ? R.mipmap.device_live_mirror_s : R.mipmap.device_live_mirror_n);
        mFlipBtn.setImageResource(attData.videoPara.flip == 1 ? R.mipmap.device_live_flip_s : R.mipmap.device_live_flip_n);
        configResolutionData();
        configNightData();
    }

    /**
     * Toggles talk for both orientations; the portrait and landscape buttons use different icon
     * sets, and a toast reports the new state.
     */
    private void configSpeakUI() {
        canSpeak = !canSpeak;
        int img1 = (canSpeak ? R.mipmap.device_live_speak_s : R.mipmap.device_live_speak);
        int img2 = (!canSpeak ? R.mipmap.device_live_speak_n_w : R.mipmap.device_live_speak_s);
        mSpeakBtn.setImageResource(img1);
        mSpeak2Btn.setImageResource(img2);
        Toast.makeText(this, canSpeak ? "对讲已开启" : "对讲已关闭", Toast.LENGTH_SHORT).show();
    }

    //横竖屏切换
    private void configPlayUI() {
        // Landscape drops the 16:9 ratio and pins the player's bottom to superLayout so it fills
        // the screen; portrait restores the ratio and unsets the bottom constraint.
        setRequestedOrientation(isLandscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mNaviView.setVisibility(isLandscape ? View.GONE : View.VISIBLE);

        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mPlayBgView.getLayoutParams();
        if (isLandscape) {
            layoutParams.dimensionRatio = null;
            layoutParams.bottomToBottom = R.id.superLayout;
        } else {
            layoutParams.dimensionRatio = "16:9";
            layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
        }
        mPlayBgView.setLayoutParams(layoutParams);

        View button1 = findViewById(R.id.live_ctl1_zoom_btn);
        View button2 = findViewById(R.id.activity_live_navi_land);
        View button3 = findViewById(R.id.activity_live_ctl2_land);

        if (isLandscape) {
            button1.setVisibility(View.GONE);
            button2.setVisibility(View.VISIBLE);
            button3.setVisibility(View.VISIBLE);

            // API 30 and later hide the status bar through the window insets controller; older
            // versions use the full-screen window flag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                getWindow().getInsetsController().hide(WindowInsets.Type.statusBars());
            } else {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        } else {
            button1.setVisibility(View.VISIBLE);
            button2.setVisibility(View.GONE);
            button3.setVisibility(View.GONE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                getWindow().getInsetsController().show(WindowInsets.Type.statusBars());
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
        // Open panels are closed because each orientation uses its own panel views.
        resetPtz();
        resetCruise();
    }

    private void resetPtz() {
        //重置PTZ
        isPtz = false;
        mPtzBtn.setImageResource(R.mipmap.device_live_ptz_n);
        mPtzView.setVisibility(View.GONE);

        isPtz2 = false;
        mPtz2Btn.setImageResource(R.mipmap.device_live_ptz_n_w);
        mPtz2View.setVisibility(View.GONE);
    }

    /**
     * Closes the cruise panel without sending a stop, so a running cruise keeps cruise_direct.
     */
    private void resetCruise() {
        isCruise = false;
        mCruiseBtn.setImageResource(R.mipmap.device_live_cruise_n);
        mCruiseView.setVisibility(View.GONE);
    }

    /**
     * Clears talk for both orientations without the toast that configSpeakUI shows.
     */
    private void resetSpeak() {
        //重置对讲
        canSpeak = false;
        mSpeakBtn.setImageResource(R.mipmap.device_live_speak);
        mSpeak2Btn.setImageResource(R.mipmap.device_live_speak_n_w);
    }

    //数据配置
    private void configResolutionData() {
        // Values outside 0 to 2 fall back to 0; for example a resolution of 5 shows the key 0
        // label.
        int vRsolution = attData.resolution;
        int resolution = (vRsolution >= 0 && vRsolution <= 2) ? vRsolution : 0;
        String text = resolutionMap.get(resolution);
        mResolutionBtn.setText(text);
    }

    private void configNightData() {
        int vNight = attData.nightVision.mode;
        // Same clamp as resolution: a mode outside 0 to 2 shows the key 0 label.
        int mode = (vNight >= 0 && vNight <= 2) ? vNight : 0;
        String text = nightMap.get(mode);
        mNightBtn.setText(text);
    }

    //选择器
    private void showCtlUI() {
        // One picker serves both settings; ctlType picks the title, the three labels and which
        // button is highlighted, using the same 0 to 2 clamp as the button labels.
        mCtlNightView.setVisibility(View.VISIBLE);
        TextView titleText = findViewById(R.id.activity_live_ctl_night_title);
        Button button1 = findViewById(R.id.activity_live_ctl_night_auto);
        Button button2 = findViewById(R.id.activity_live_ctl_night_open);
        Button button3 = findViewById(R.id.activity_live_ctl_night_close);

        if (ctlType == 1) {
            titleText.setText("夜视");
            button1.setText(nightMap.get(0));
            button2.setText(nightMap.get(1));
            button3.setText(nightMap.get(2));
            int night = attData.nightVision.mode;
            night = (night >= 0 && night <= 2) ? night : 0;
            setShowBtnSelect(button1, night == 0);
            setShowBtnSelect(button2, night == 1);
            setShowBtnSelect(button3, night == 2);
        } else {
            titleText.setText("画质");
            button1.setText(resolutionMap.get(0));
            button2.setText(resolutionMap.get(1));
            button3.setText(resolutionMap.get(2));
            int resolution = attData.resolution;
            resolution = (resolution >= 0 && resolution <= 2) ? resolution : 0;
            setShowBtnSelect(button1, resolution == 0);
            setShowBtnSelect(button2, resolution == 1);
            setShowBtnSelect(button3, resolution == 2);
        }
    }

    /**
     * Each picker button's background must be a GradientDrawable; selected buttons get colored
     * text and stroke, and the others a stroke matching the fill.
     */
    private void setShowBtnSelect(Button button, boolean selected) {
        if (selected) {
            button.setTextColor(0xFFA6D2FF);
            GradientDrawable drawable = (GradientDrawable) button.getBackground();
            drawable.setStroke(1, 0xFFA6D2FF);
            drawable.setColor(0xAF000000);
        } else {
            button.setTextColor(0xFFFFFFFF);
            GradientDrawable drawable = (GradientDrawable) button.getBackground();
            drawable.setStroke(1, 0xAF000000);
            drawable.setColor(0xAF000000);
        }
    }

    /**
     * Applies a picker choice: index -1 only closes the picker, and 0 to 2 becomes the new night
     * mode or resolution.
     */
    private void hideCtlUI(int index) {
        mCtlNightView.setVisibility(View.GONE);
        if (index == -1) {
            return;
        }

        // The value is stored and the button label updated right away; the server reply only
        // decides which toast appears.
        if (ctlType == 1) {
            attData.nightVision.mode = index;

            HashMap<String, Object> map = new HashMap<>();
            map.put("udid", udid);
            map.put("night_vision", attData.nightVision.toJsonMap());

            EngineManager.share().invokeMethod("ApiReqNightVisionSet", map, new EngineManager.Callback() {
                @Override
                public void result(String model) {
                    showResult(model);
                }
            });
            configNightData();
        } else {
            attData.resolution = index;

            HashMap<String, Object> map = new HashMap<>();
            map.put("udid", udid);
            map.put("resolution", attData.resolution);

            EngineManager.share().invokeMethod("ApiReqResolutionSet", map, new EngineManager.Callback() {
                @Override
                public void result(String model) {
                    showResult(model);
                }
            });
            configResolutionData();
        }
    }

    //录像
    private void liveRecordAction() {
        // Starts or stops a recording; stopping also cancels the cap timer so its onFinish cannot
        // stop the recording again.
        if (!checkDevStatus(ConstantEnum.LiveCtlType.record)) {
            return;
        }

        // mRecordCount is time left on the 30 s countdown, so over 25000 ms left means under 5 s
        // recorded; stopping 3 s in leaves about 27000 and is refused. The timer is nulled on each
        // stop, so starting a new recording skips this check.
        if (mRecordTimer != null && mRecordCount > 25000) {
            Toast.makeText(LiveActivity.this, "录像时长要大于5s", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!isRecording) {
            rTimerStart();
            recorderStart();
        } else {
            rTimerStop();
            recorderStop();
        }
    }

    private void recorderStart() {
        isRecording = true;
        mRecordBtn.setImageResource(R.mipmap.device_live_record_s);
        mRecord2Btn.setImageResource(R.mipmap.device_live_record_s);
        avWriter.start();
    }

    private void recorderStop() {
        // The buttons stay disabled and isRecording stays true until the merge callback, so a new
        // recording cannot start while the files are merged.
        mRecordBtn.setEnabled(false);
        mRecord2Btn.setEnabled(false);
        avWriter.stop();

        HashMap<String, Object> map = new HashMap<>();
        // The writer's frame rate and its video, audio and output paths go to the Flutter side,
        // which combines them into one file.
        map.put("fps", avWriter.fps());
        map.put("vPath", avWriter.vPath());
        map.put("aPath", avWriter.aPath());
        map.put("dstPath", avWriter.dstPath());

        EngineManager.share().invokeMethod("MergeVideoAndAudio", map, new EngineManager.Callback() {
            @Override
            public void result(String json) {
                mRecordBtn.setEnabled(true);
                mRecord2Btn.setEnabled(true);
                isRecording = false;
                mRecordBtn.setImageResource(R.mipmap.device_live_record);
                mRecord2Btn.setImageResource(R.mipmap.device_live_record_n_w);
                // The reply is parsed as an integer status, with 0 meaning saved.
                int code = Integer.valueOf(json);
                if (code == 0) {
                    Toast.makeText(LiveActivity.this, "录像已保存到手机相册，最大时长为30s", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(LiveActivity.this, "录像失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void rTimerStart() {
        // Cancelling any earlier countdown first keeps at most one alive.
        rTimerStop();

        //录像的计时器
        mRecordTimer = new CountDownTimer(30 * 1000, 1000) {
            //30s后执行onFinish方法
            @Override
            public void onTick(long l) {
                //每隔1s调用一次
                Log.i(TAG, "直播录像时间=> " + l);
                // Keeps the remaining milliseconds for liveRecordAction's 5-second minimum check.
                mRecordCount = l;
            }

            @Override
            public void onFinish() {
                //计时结束时仍在录像则停止录像
                if (isRecording) {
                    recorderStop();
                }
            }
        }.start();
    }

    /**
     * Setting the field to null lets liveRecordAction tell an active countdown from none.
     */
    private void rTimerStop() {
        if (mRecordTimer != null) {
            mRecordTimer.cancel();
            mRecordTimer = null;
        }
    }

    /**
     * Control bar 1 follows isCtlShow alone; the landscape bars show only when the controls are
     * shown and the screen is landscape.
     */
    private void setCtlShowOrHide() {
        mCtl1View.setVisibility(isCtlShow ? View.VISIBLE : View.GONE);
        mCtl2LandView.setVisibility(isCtlShow && isLandscape ? View.VISIBLE : View.GONE);
        mLandNaviView.setVisibility(isCtlShow && isLandscape ? View.VISIBLE : View.GONE);
    }

    private void hTimerStart() {
        // Each call restarts the full 5 seconds, so every tap that calls it keeps the controls
        // visible longer.
        hTimerStop();

        //隐藏控件的计时器
        mHideTimer = new CountDownTimer(5 * 1000, 1000) {
            @Override
            public void onTick(long l) {
                //每隔1s调用一次
                Log.i(TAG, "隐藏控件时间=> " + l);
            }

            @Override
            public void onFinish() {
                //时间截止，则隐藏控件
                isCtlShow = false;
                setCtlShowOrHide();
            }
        }.start();
    }

    private void hTimerStop() {
        if (mHideTimer != null) {
            mHideTimer.cancel();
            mHideTimer = null;
        }
    }

    //p2p
    private void initP2P() {
        // Overlay precedence: offline wins over sleep, otherwise any old overlay is hidden; the
        // loading overlay is shown in every case.
        if (!infoData.online()) {
            showSleepUI(0);
        } else {
            if (infoData.sleep == 1) {
                showSleepUI(1);
            } else {
                hideSleepUI();
            }
        }
        showLoadUI(true, "正在连接设备");
        try {
            // The client for this udid comes from TIoTP2PManager; recState is set to END before
            // connecting so NORMAL-only checks fail until the stream reports, and the callback is
            // attached after startConnect.
            mClient = TIoTP2PManager.share().gatWith(udid);
            mClient.recState = TIoTP2PResult.REC_MEDIA_END;
            mClient.startConnect(udid, host);
            mClient.setCallBack(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // From here on, frame callbacks can append to the writer.
        avWriter = new TIoTAVWriter(this);
    }

    /**
     * Code 0 shows a fixed success text, and any other code shows the server's message.
     */
    private void showResult(String json) {
        ResBaseModel resModel = new ResBaseModel(json);
        if (resModel.code == 0) {
            Toast.makeText(this, "设置成功", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, resModel.msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Gate for the controls: it checks the server's online flag, then sleep, then the P2P link,
     * each with its own toast; speak, snap and record also need the media state NORMAL, while
     * other types pass once the link is online.
     */
    private boolean checkDevStatus(ConstantEnum.LiveCtlType type) {
        if (!infoData.online()) {
            Toast.makeText(this, "设备已离线", Toast.LENGTH_SHORT).show();
            return false;
        } else if (infoData.sleep == 1) {
            Toast.makeText(this, "设备休眠中，功能不可用", Toast.LENGTH_SHORT).show();
            return false;
        } else if (!mClient.isOnline) {
            Toast.makeText(this, Utils.change_p2p_msg(p2pRet, "设备不在线"), Toast.LENGTH_SHORT).show();
            return false;
        } else {
            if (type == ConstantEnum.LiveCtlType.speak) {
                if (mClient.recState != TIoTP2PResult.REC_MEDIA_NORMAL) {
                    Toast.makeText(this, "对讲失败", Toast.LENGTH_SHORT).show();
                    return false;
                }
            } else if (type == ConstantEnum.LiveCtlType.snap) {
                if (mClient.recState != TIoTP2PResult.REC_MEDIA_NORMAL) {
                    Toast.makeText(this, "截图失败", Toast.LENGTH_SHORT).show();
                    return false;
                }
            } else if (type == ConstantEnum.LiveCtlType.record) {
                if (mClient.recState != TIoTP2PResult.REC_MEDIA_NORMAL) {
                    Toast.makeText(this, "录像失败", Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * True only when the device is online and not asleep; frame and microphone callbacks check
     * this for every frame.
     */
    private boolean isNoSilent() {
        if (!infoData.online()) {
            return false;
        }
        return infoData.sleep != 1;
    }

    @Override
    protected void onDestroy() {
        // Unregisters the eventToNative listener added in onCreate, so later Flutter events no
        // longer reach this page.
        mRemover.remove();
        // Both countdowns are cancelled before an active recording is stopped, so their ticks and
        // onFinish no longer run.
        hTimerStop();
        rTimerStop();

        try {
            if (isRecording) {
                recorderStop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //发送停止p2p请求
        try {
            // Each stream stop sits in one try block, so an exception stops the calls after it but
            // does not block super.onDestroy. The callback goes first, so a late result can't
            // start a stream for a page that is gone.
            mClient.setCallBack(null);
            mClient.stopSendAudio();
            mClient.stopRecAudio();
            mClient.stopRecVideo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // In landscape, back returns to portrait instead of leaving the page.
        if (isLandscape) {
            isLandscape = false;
            configPlayUI();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResult);
        // Forwards the permission result to the helper created in onCreate.
        mPermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResult);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 is the request code of the settings page opened from moreBtn; any other code,
        // including 101 from the record page, goes to the permission helper.
        if (requestCode == 100) {
            // Backing out of the settings page gives no result intent, so there is nothing to read.
            if (data == null) {
                return;
            }
            Bundle bundle = data.getExtras();
            HashMap<String, Object> ext = (HashMap<String, Object>) bundle.get("ActivityResult");
            Log.i(TAG, "onActivityResult ext: " + ext);
            // A backToFirst key in the returned map closes this page as well.
            if (ext.containsKey("backToFirst")) {
                finish();
            }
        } else {
            mPermissionHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    //回调
    @Override
    public void p2pConnectClient(TIoTP2PClient client, boolean ok, int ret) {
        try {
            Log.i(TAG, String.valueOf(ok));
            // First link of the stream chain: a connection starts video receive and fetches cruise
            // state, while a failure shows the reload button with the mapped message; p2pRet is
            // kept for later messages.
            if (ok) {
                mClient.startRecVideo();
                getCruiseData();
            } else {
                showLoadUI(false, Utils.change_p2p_msg(ret, null));
            }
            p2pRet = ret;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void p2pSendVideoFlagClient(TIoTP2PClient client, boolean ok, int ret) {

    }

    @Override
    public void p2pSendAudioFlagClient(TIoTP2PClient client, boolean ok, int ret) {

    }

    @Override
    public void p2pRecVideoFlagClient(TIoTP2PClient client, boolean ok, int ret) {
        // Second link: audio receive and microphone send start only after video receive succeeds,
        // and a failure shows the reload button.
        try {
            if (ok) {
                mClient.startRecAudio();
                mClient.startSendAudio();
            } else {
                showLoadUI(false, Utils.change_p2p_msg(ret, null));
            }
            p2pRet = ret;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void p2pRecAudioFlagClient(TIoTP2PClient client, boolean ok, int ret) {

    }

    @Override
    public void p2pRecMediaStateClient(TIoTP2PClient client, int status) {
        try {
            // Loading shows the spinner, and timeout and end show the reload button; other states
            // leave the overlay to onSurfaceTextureUpdated.
            if (status == TIoTP2PResult.REC_MEDIA_LOADING) {
                showLoadUI(true, "直播连接中");
            } else if (status == TIoTP2PResult.REC_MEDIA_TIMEOUT) {
                showLoadUI(false, Utils.change_p2p_msg(p2pRet, "直播连接超时"));
            } else if (status == TIoTP2PResult.REC_MEDIA_END) {
                showLoadUI(false, "直播连接结束");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void p2pRecVideoDataClient(TIoTP2PClient client, FrameData frame) {
        try {
            // Every frame reaches the writer even when it is not decoded; decoding waits for a
            // visible page and an online, awake device.
            avWriter.appendVideo(frame);
            if (isVisible && isNoSilent()) {
                mVideoDecoder.setVideoData(frame.data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void p2pRecAudioDataClient(TIoTP2PClient client, FrameData frame) {
        try {
            avWriter.appendAudio(frame);
            // Playback also needs canVoice, the speaker toggle, on top of the video conditions.
            if (canVoice && isVisible && isNoSilent()) {
                mAudioDecoder.setAudioData(frame.data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Grabbed before any frame is decoded, this baseline lets onSurfaceTextureUpdated tell
        // when video appears.
        originBitmap = mTextureView.getBitmap();
        try {
            // The decoder is created only once, bound to a Surface over this texture.
            if (mVideoDecoder == null) {
                mVideoDecoder = new VideoDecoder(new Surface(surface));
                mVideoDecoder.startRunning();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i(TAG, "onSurfaceTextureAvailable");
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        try {
            // All three codecs stop inside one try block, so an exception stops the calls after
            // it.
            mVideoDecoder.stopRunning();
            mAudioDecoder.stopRunning();
            mAudioEncoder.stopRunning();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i(TAG, "onSurfaceTextureDestroyed");
        // Returning true lets TextureView release the SurfaceTexture.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        // Video counts as shown when the stream is NORMAL and the current frame differs from the
        // baseline; the first such frame hides the loading overlay and, once per activity, is
        // saved as the device cover.
        if (mClient.recState == TIoTP2PResult.REC_MEDIA_NORMAL && originBitmap != null) {
            if (!mTextureView.getBitmap().sameAs(originBitmap)) {
                hideLoadUI();
                if (isFirstSnap) {
                    isFirstSnap = false;
                    boolean flag = Utils.saveBitmapToDataCover(this, mTextureView.getBitmap(), udid);
                    if (flag) {
                        //通知列表刷新封面
                        HashMap<String, Object> map = new HashMap<>();
                        // The event carries the udid under isFirstSnap so the Flutter list can
                        // refresh that device's cover.
                        map.put("isFirstSnap", udid);
                        FlutterBoost.instance().sendEventToFlutter("eventToFlutter", map);
                    }
                }
            }
        }
    }

    /**
     * Cleared before the first cover save, so the save is tried only once whether or not it
     * succeeds.
     */
    private boolean isFirstSnap = true;

    @Override
    public void encodedAACDataNotify(byte[] data, int length) {
        try {
            // Encoded microphone audio is sent only while talk is on, the page is visible and the
            // device is online and awake.
            if (mClient != null && canSpeak && isVisible && isNoSilent()) {
                mClient.sendAudio(data, length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAfterApplyAllPermission(int requestCode) {
        Log.i(TAG, "onAfterApplyAllPermission");
        try {
            // The null checks make a later call start nothing new; the encoder must come first
            // because the decoder is built on its session id, and if the encoder is null the
            // sessionId call throws, is caught and leaves the decoder unset.
            if (mAudioEncoder == null) {
                mAudioEncoder = new AudioEncoder(this);
                mAudioEncoder.startRunning();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (mAudioDecoder == null) {
                mAudioDecoder = new AudioDecoder(mAudioEncoder.sessionId());
                mAudioDecoder.startRunning();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
