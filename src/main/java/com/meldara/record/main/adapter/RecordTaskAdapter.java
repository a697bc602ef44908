/*
 * Binds list rows in three layouts, choosing the layout by each entity's item type: 0, 1 or 3.
 * convert fills the shared fields through setCommonView and getLabel, then styles the action
 * buttons by status through setButton. Local and remote clicks go to the optional ITaskClick. For
 * upload rows, the remote button uploads a stored video through the OSS service and then reports
 * it with finishUpload, which on success clears the stored path and posts a MessageBean on
 * EventBus. Upload progress is written into the DrInf item, so a later rebind can redraw it.
 */
package com.meldara.record.main.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.meldara.common.AppConfig;
import com.meldara.common.Const;
import com.meldara.common.oss.service.IOSSServiceCallBack;
import com.meldara.common.oss.service.OssService;
import com.meldara.common.oss.service.OssUtil;
import com.meldara.common.utils.SharePreferencesHelper;
import com.meldara.common.utils.ThreadUtil;
import com.meldara.common.utils.ToastUtils;
import com.meldara.common.utils.log.LogUtil;
import com.meldara.network.core.HttpHelper;
import com.meldara.network.core.RxSubscriber;
import com.meldara.record.R;
import com.meldara.record.api.ApiService;
import com.meldara.record.entity.MessageBean;
import com.meldara.record.room.entity.DrInf;
import com.meldara.record.room.entity.DrInfEntity;
import com.meldara.record.room.entity.UploadBean;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class RecordTaskAdapter extends BaseMultiItemQuickAdapter<DrInfEntity, BaseViewHolder> {
    /**
     * Optional receiver of button clicks. Every click handler checks it for null, so clicks do
     * nothing until setITaskClick is called.
     */
    private ITaskClick taskClick;
    /**
     * Passed to the RxSubscriber in finishUpload.
     */
    private Activity mActivity;
    /**
     * Reassigned on every bind of an upload row and read by the click handlers only when clicked,
     * so a click uses whichever service instance the latest such bind created.
     */
    private OssService ossService;
    public RecordTaskAdapter(Activity activity, List<DrInfEntity> data) {
        // Each addItemType maps a value returned by DrInfEntity.getItemType to its row layout;
        // convert branches on the same values.
        super(data);
        addItemType(0, R.layout.item_record_task);
        addItemType(1, R.layout.item_record_upload);
        addItemType(3, R.layout.item_record_quality);
        this.mActivity = activity;
    }
    public void setITaskClick(ITaskClick taskClick) {
        this.taskClick = taskClick;
    }
    @Override
    protected void convert(BaseViewHolder helper, DrInfEntity drInfEntity) {
        LogUtil.d("DrInfEntity drInfEntity"+drInfEntity.getItemType());
        // Type 0 rows show both buttons and wire them first, then let setButton restyle or hide
        // them. When there are no remote types, setButton is skipped and both buttons are hidden.
        if (drInfEntity.getItemType() == 0) {
            setCommonView(helper, drInfEntity);

            DrInf item = drInfEntity.getData();
            TextView tv_remote_record = helper.getView(R.id.tv_remote_record);
            TextView tv_local_record = helper.getView(R.id.tv_local_record);
            tv_local_record.setVisibility(View.VISIBLE);
            tv_local_record.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (taskClick != null) {
                        taskClick.local(item);
                    }
                }
            });
            tv_remote_record.setVisibility(View.VISIBLE);
            tv_remote_record.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (taskClick != null) {
                        // The position is read at click time rather than at bind time, so it
                        // reflects the row's current place in the layout.
                        taskClick.remote(item,helper.getLayoutPosition());
                    }
                }
            });
            if (item.getRemoteTypeList() != null && item.getRemoteTypeList().size() > 0) {
                setButton(helper, drInfEntity);
            } else {
                tv_local_record.setVisibility(View.GONE);
                tv_remote_record.setVisibility(View.GONE);
            }
        }else if (drInfEntity.getItemType() == 3){
            setCommonView(helper, drInfEntity);
            setButton(helper, drInfEntity);
        }else {
            LogUtil.d("drInfEntity.getItemType() "+drInfEntity.getItemType());
            setCommonView(helper, drInfEntity);
            setButton(helper, drInfEntity);
            DrInf item = drInfEntity.getData();

            ImageView output_image = helper.getView(R.id.imageView);
            ProgressBar pbProgressbasr = helper.getView(R.id.bar);
            TextView output_info = helper.getView(R.id.output_info);

            OssUtil ossUtil = new OssUtil();
            // A new OssUtil is created on each bind and is not kept; only the service it returns
            // is stored in the field.
            ossService = ossUtil.getOss(mContext);

            TextView tvLocalRecord = helper.getView(R.id.tv_local_record);
            tvLocalRecord.setVisibility(View.VISIBLE);

            tvLocalRecord.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (taskClick != null) {
                        taskClick.local(item);
                    }
                }
            });
            ProgressBar pb_progressbasr = helper.getView(R.id.pb_progressbasr);
            // The progress bar is hidden here and shown again only for uploading items further
            // down, so a recycled row does not keep another item's bar.
            pb_progressbasr.setVisibility(View.GONE);
            RelativeLayout rl_button = helper.getView(R.id.rl_button);
            TextView tvRemoteRecord = helper.getView(R.id.tv_remote_record);
            // Restores the background that an earlier upload click on this view may have cleared
            // with setBackground(null).
            tvRemoteRecord.setBackground(mContext.getDrawable(R.drawable.shape_gradient));

            tvRemoteRecord.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (taskClick != null) {
                        // Acts only for items in the uploading status with no upload already
                        // running. The isUploading flag stops repeated taps from starting a second
                        // upload.
                        if (item.getStatus() == Const.INSTANCE.getORDER_STATUS_UPLOADING() && !item.isUploading()) {
                            String drId_video_path = "drId_video_path";
                            // The video path is stored per item under the prefix plus drId.
                            // finishUpload removes this same key after a successful report.
                            String storedPath = SharePreferencesHelper.getInstance(mContext).getString(drId_video_path+item.getDrId());
                            if (!storedPath.isEmpty()){
                                tvRemoteRecord.setBackground(null);
                                // The stored path must contain the text room exactly once. The
                                // part before it is parsed as the room ID, and the part after it
                                // is the object key suffix. For example, 42room/clip.mp4 splits
                                // into 42 and /clip.mp4, giving roomId 42. With no match or
                                // several matches, the click only clears the background.
                                String split[] = storedPath.split("room");
                                if (split.length==2) {
                                    // The existence check is a network request, so it runs on a
                                    // background thread. It is only logged. The upload below
                                    // starts either way, and exceptions from the check are
                                    // printed and ignored.
                                    ThreadUtil.Companion.submit(() -> {
                                        try {
                                            storedPath.split("/");
                                            LogUtil.d("drecord/video" + split[1]);

                                            // Checks, in OSS_BUCKET, the same key suffix that
                                            // uploadVideo receives, prefixed with OSS_PREFIX.
                                            boolean exist = ossService.mOss.doesObjectExist(AppConfig.OSS_BUCKET, AppConfig.OSS_PREFIX + split[1]);
                                            if (exist) {
                                                LogUtil.d("object exist.");

                                            } else {
                                                LogUtil.d("object not exist.");
                                            }
                                        } catch (ClientException e) {
                                            e.printStackTrace();
                                        } catch (
                                                ServiceException e) {
                                            e.printStackTrace();
                                        }
                                    });
                                    // The flag is set before the upload starts, so taps during the
                                    // upload fail the check above. Only a non-zero status clears
                                    // it again, which allows a retry.
                                    item.setUploading(true);
                                    ossService.uploadVideo(split[1], new IOSSServiceCallBack() {
                                        @Override
                                        public void callBack(int status, String result) {
                                            // Status 0 is treated as success. The result is
                                            // appended to OSS_HOST after a slash to form the video
                                            // URL sent to the server. split[0] is parsed only at
                                            // this point, so a non-numeric prefix throws here.
                                            if (status == 0) {
                                                finishUpload(item.getDrId(), Integer.parseInt(split[0]), AppConfig.OSS_HOST + "/" + result, tvRemoteRecord);
                                                // The flag stays set after success, so this item
                                                // cannot start another upload from this button.
                                                item.setUploading(true);
                                            } else {
                                                item.setUploading(false);
                                            }

                                        }

                                        @Override
                                        public void progress(int progress) {
                                            // Progress is saved on the item as well as drawn, so
                                            // the bind code below can restore the bar and the
                                            // percentage when the row is rebound.
                                            item.setProgress(progress);
                                            pb_progressbasr.setProgress(progress);
                                            tvRemoteRecord.setText(mContext.getString(R.string.c00146) + progress + "%");
                                        }
                                    });
                                }
                            }else {
                                // With no stored path, the button shows a warning icon and text
                                // and a toast appears; no upload starts.
                                tvRemoteRecord.setBackground(mContext.getDrawable(R.drawable.shape_gradient));
                                tvRemoteRecord.setText(mContext.getString(R.string.c00175));
                                Drawable drawable = ContextCompat.getDrawable(mContext,R.mipmap.icon_warring);
                                // setCompoundDrawables draws using the drawable's own bounds, so
                                // the bounds are first set to its minimum size; with zero bounds
                                // the icon would not appear.
                                drawable.setBounds(0, 0,drawable.getMinimumWidth()  , drawable.getMinimumHeight());
                                tvRemoteRecord.setCompoundDrawables(drawable, null, null, null);
                                ToastUtils.INSTANCE.showToast(mContext,"视频文件不存在了");
                            }


                        }
                    }
                }
            });

            // For uploading items the saved progress is restored. A value of 0 shows the plain
            // c00146 label, and other values add a percentage, so 40 shows the label followed by
            // 40%. A value of 100 ends with c00147, because the 100 check runs last and overwrites
            // the percentage text.
            if (item.getStatus() == Const.INSTANCE.getORDER_STATUS_UPLOADING()) {
                tvLocalRecord.setText(mContext.getString(R.string.c0077));

                pb_progressbasr.setVisibility(View.VISIBLE);
                pb_progressbasr.setProgress(item.getProgress());
                tvLocalRecord.setVisibility(View.VISIBLE);
                rl_button.setVisibility(View.VISIBLE);
                // Clears any warning icon left on this view by an earlier missing-file click.
                tvRemoteRecord.setCompoundDrawables(null, null, null, null);

                if (item.getProgress() == 0) {

                    tvRemoteRecord.setText(mContext.getString(R.string.c00146));
                } else {
                    tvRemoteRecord.setText(mContext.getString(R.string.c00146) + item.getProgress() + "%");
                }
                if (item.getProgress() == 100) {
                    tvRemoteRecord.setText(mContext.getString(R.string.c00147));
                }
            }
        }
    }
    /**
     * Sets the visibility, style and text of the two buttons from the item's status and remote
     * types. Statuses other than the three checked here leave the buttons as they are.
     */
    private void setButton(BaseViewHolder helper, DrInfEntity drInfEntity) {
        TextView tv_remote_record = helper.getView(R.id.tv_remote_record);
        TextView tv_local_record = helper.getView(R.id.tv_local_record);
        DrInf data = drInfEntity.getData();
        // 0 待录制， 1 待上传， 2 质检中， 3 驳回重录， 4 驳回补录， 5 已完成
        if (drInfEntity.getData().getStatus() == Const.INSTANCE.getORDER_STATUS_RECORDING()) {
            // With two remote types, both buttons show, with local in the outlined red style. With
            // exactly one type, a list containing 1 shows only local, and any other single type
            // shows only remote. A null list or any other size hides both.
            if (data.getRemoteTypeList() != null && data.getRemoteTypeList().size() == 2) {
                tv_local_record.setVisibility(View.VISIBLE);
                tv_local_record.setBackground(mContext.getDrawable(R.drawable.bg_red_white));
                tv_local_record.setTextColor(mContext.getResources().getColor(R.color.color_F65348));
                tv_local_record.setText(mContext.getString(R.string.c0011));
                tv_remote_record.setVisibility(View.VISIBLE);
                tv_remote_record.setBackground(mContext.getDrawable(R.drawable.shape_gradient));
                tv_remote_record.setText(mContext.getString(R.string.c0010));
            } else if (data.getRemoteTypeList() != null && data.getRemoteTypeList().size() == 1) {
                if (data.getRemoteTypeList().contains(1)) {
                    tv_local_record.setVisibility(View.VISIBLE);
                    tv_local_record.setBackground(mContext.getDrawable(R.drawable.shape_gradient));
                    tv_local_record.setText(mContext.getString(R.string.c0011));
                    tv_local_record.setTextColor(mContext.getResources().getColor(R.color.color_white));
                    tv_remote_record.setVisibility(View.GONE);
                } else {
                    tv_remote_record.setBackground(mContext.getDrawable(R.drawable.shape_gradient));
                    tv_remote_record.setText(mContext.getString(R.string.c0010));
                    tv_remote_record.setVisibility(View.VISIBLE);
                    tv_local_record.setVisibility(View.GONE);
                }
            } else {
                tv_local_record.setVisibility(View.GONE);
                tv_remote_record.setVisibility(View.GONE);
            }
        } else if (drInfEntity.getData().getStatus() == Const.INSTANCE.getORDER_STATUS_REJECT_RECORDING()) {
            tv_local_record.setVisibility(View.VISIBLE);
            tv_local_record.setBackground(mContext.getDrawable(R.drawable.shape_gradient));
            tv_local_record.setText(mContext.getString(R.string.c00170));
            tv_local_record.setTextColor(mContext.getResources().getColor(R.color.color_white));
            tv_remote_record.setVisibility(View.GONE);
        } else if (drInfEntity.getData().getStatus() == Const.INSTANCE.getORDER_STATUS_REJECT_ADDITIONAL_RECORDING()) {
            tv_local_record.setVisibility(View.VISIBLE);
            tv_local_record.setBackground(mContext.getDrawable(R.drawable.shape_gradient));
            tv_local_record.setText(mContext.getString(R.string.c0084));
            tv_local_record.setTextColor(mContext.getResources().getColor(R.color.color_white));
            tv_remote_record.setVisibility(View.GONE);
        }

    }

    /**
     * Reports an uploaded video for a room to the server. The request runs on the IO scheduler,
     * and its result is handled on the main thread, where the given text view is updated.
     */
    private void finishUpload(int drId, int roomId, String videoPath,TextView textView) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("roomId", roomId);
        map.put("videoPath", videoPath);
        HttpHelper.Companion.create(ApiService.class, AppConfig.BASEURL)
                .finishUpload(map)

                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RxSubscriber<UploadBean>(mActivity) {
                    @Override
                    public void onSuccess(UploadBean data) {
                        // A ret of 0 is treated as success. The stored path is removed so the
                        // click handler finds no pending video, and a MessageBean with code 1 is
                        // posted for EventBus subscribers.
                        if (data.getRet() == 0){
                            textView.setText(mContext.getString(R.string.c00147));
                            SharePreferencesHelper.getInstance(mContext)
                                    .removeForKey("drId_video_path" + drId);
                            EventBus.getDefault().post(new MessageBean(1,"双录单状态已变化，请刷新重试"));

                        }else {

                            // Any other ret shows a warning icon and the c00130 text on the view,
                            // and the server's errMsg appears as a toast.
                            Drawable drawable = mContext.getDrawable(R.mipmap.icon_warring);
                            drawable.setBounds(0, 0,drawable.getMinimumWidth()  , drawable.getMinimumHeight());
                            textView.setCompoundDrawables(drawable, null, null, null);
                            textView.setText(mContext.getString(R.string.c00130));

                            ToastUtils.INSTANCE.showToast(mContext,data.getErrMsg());
                        }
                    }

                    @Override
                    public void onFailure(String msg, int code) {
                        // Failures reported through RxSubscriber only show the message as a toast.
                        ToastUtils.INSTANCE.showToast(mContext,msg);
                    }

                });
    }
    /**
     * Fills the fields that every layout shares. The creation time is set from addtime before
     * getLabel runs, so getLabel can overwrite both the time and its label for statuses that have
     * a more specific timestamp.
     */
    private void setCommonView(BaseViewHolder helper, DrInfEntity drInfEntity) {
        TextView tv_branch = helper.getView(R.id.tv_branch);
        TextView tv_time = helper.getView(R.id.tv_time);
        TextView tv_past = helper.getView(R.id.tv_past);
        TextView tv_state = helper.getView(R.id.tv_state);
        TextView tv_order = helper.getView(R.id.tv_order);
        TextView tv_customer_name = helper.getView(R.id.tv_customer_name);
        TextView tv_channel = helper.getView(R.id.tv_channel);
        TextView tv_create_time = helper.getView(R.id.tv_create_time);

        DrInf data = drInfEntity.getData();

        tv_branch.setText(data.getItemName());

        data.getExpireTime();
        data.getAddtime();

        // Type 3 rows skip the remaining-time view. Otherwise the view is hidden when
        // remainingTime returns "0", which is its result once the expiry is past, and shown with
        // the formatted time when any time is left.
        if (drInfEntity.getItemType() != 3) {
            if (remainingTime("" + data.getExpireTime()).equals("0")) {
                tv_time.setVisibility(View.GONE);
            } else {
                tv_time.setVisibility(View.VISIBLE);
                String remaining = remainingTime("" + data.getExpireTime());

                tv_time.setText(mContext.getString(R.string.c0091, remaining));
            }
        }

        // tv_past is hidden in both branches; only the state badge colours depend on whether any
        // remote type exists.
        if (data.getRemoteTypeList() == null || data.getRemoteTypeList().size() == 0) {
            tv_past.setVisibility(View.GONE);
            tv_state.setBackground(mContext.getDrawable(R.drawable.shape_gradient_ffe6e6));
            tv_state.setTextColor(mContext.getResources().getColor(R.color.color_999999));
        } else {
            tv_past.setVisibility(View.GONE);
            tv_state.setBackground(mContext.getDrawable(R.drawable.bg_red_white_f65438));
            tv_state.setTextColor(mContext.getResources().getColor(R.color.color_60F65348));
        }
        // addtime is in seconds; strToDate converts it to milliseconds.
        tv_create_time.setText(strToDate(Long.parseLong("" + data.getAddtime())));
        tv_state.setText(getLabel(data.getStatus(), helper, drInfEntity));

        // Numbers are concatenated with an empty string to make text, because setText with a plain
        // int would be read as a string resource ID.
        tv_order.setText("" + data.getBuyId());
        tv_customer_name.setText(data.getApplicantName());
        tv_channel.setText("" + data.getDrId());
    }
    /**
     * Returns the status text and, as a side effect, chooses which timestamp tv_create_time shows
     * and the label beside it. tv_left_time is first reset to c0090, so a recycled view does not
     * keep another status's label.
     */
    private String getLabel(int status, BaseViewHolder helper, DrInfEntity drInfEntity) {
        TextView tv_left_time = helper.getView(R.id.tv_left_time);
        TextView tv_create_time = helper.getView(R.id.tv_create_time);
        DrInf data = drInfEntity.getData();
        //0 待录制， 1 待上传， 2 质检中， 3 驳回重录， 4 驳回补录， 5 已完成
        String createTimeLabel = mContext.getString(R.string.c0090);
        tv_left_time.setText(createTimeLabel);
        switch (status) {
            case 0:
                tv_create_time.setText(strToDate(Long.parseLong("" + data.getAddtime())));
                return "待录制";
            // Statuses 1, 2 and 5 replace the timestamp with the last record-begin, upload or QC
            // time and give it their own label. Statuses 3 and 4 keep the addtime and the default
            // label.
            case 1:
                tv_create_time.setText(strToDate(Long.parseLong("" + data.getLastRecordBeginTime())));
                String recordTimeLabel = mContext.getString(R.string.c00167);
                tv_left_time.setText(recordTimeLabel);
                return "待上传";
            case 2:
                tv_create_time.setText(strToDate(Long.parseLong("" + data.getLastRecordUploadTime())));
                String uploadTimeLabel = mContext.getString(R.string.c00169);
                tv_left_time.setText(uploadTimeLabel);
                return "质检中";
            case 3:
                return "驳回重录";
            case 4:
                return "驳回补录";
            case 5:
                tv_create_time.setText(strToDate(Long.parseLong("" + data.getLastQcTime())));
                String qcTimeLabel = mContext.getString(R.string.c00168);
                tv_left_time.setText(qcTimeLabel);

                return "已完成";
            // Any status outside 0 to 5 falls through to the label returned below and keeps the
            // default time and label.
            default:
                break;
        }
        return "已关闭";
    }
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }
    /**
     * Splits the time left until expireTime, given in seconds, into whole days, hours and minutes.
     * For example, 90061 s from now gives diffMs 90061000, which is 1 day, 1 hour, 1 minute and
     * restMs 1000, formatted as 1 天 1时1分. The leftover seconds decide the past case: when they are
     * negative, the result is "0".
     */
    private String remainingTime(String expireTime) {
        Calendar calendar = Calendar.getInstance();
        Date now = calendar.getTime();
        long diffMs = Long.parseLong(expireTime) * 1000 - now.getTime();
        // Long division truncates toward zero, so each unit is a whole count and the remainder
        // carries into the next line.
        long days = diffMs / (1000 * 3600 * 24);
        long hours = (diffMs - days * (1000 * 3600 * 24)) / (1000 * 3600);
        long minutes = (diffMs - days * (1000 * 3600 * 24) - hours * (1000 * 3600)) / (1000 * 60);
        long restMs = diffMs - days * 1000 * 3600 * 24 - hours * 1000 * 3600 - minutes * (1000 * 60);
        if (restMs / 1000 < 0) {
            return "0";
        }
        return days + " 天 " + hours + "时" + minutes + "分";
    }
    /**
     * Multiplies seconds by 1000 because Date takes milliseconds. The formatter uses the device's
     * default locale and time zone.
     */
    private String strToDate(Long time) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return formatter.format(new Date(time * 1000L));
    }

    /**
     * Callbacks for the two row buttons; remote also receives the row's layout position read at
     * click time.
     */
    public interface ITaskClick {
        void local(DrInf drInf);

        void remote(DrInf drInf,int position);
    }
}
