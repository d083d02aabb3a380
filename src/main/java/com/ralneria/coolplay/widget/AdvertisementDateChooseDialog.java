/*
 * Shows a bottom dialog with date and hour wheels for a start time and a stop time, plus minute
 * wheels when showMinute is true. On creation the wheels are preset to the next hour and the hour
 * after that. When the date or hour wheels stop scrolling, the selection is checked against two
 * rules: the start must be at least one hour from now, the stop at least two hours from now, and
 * the stop at least one hour after the start. Any wheel that breaks a rule is moved back. Change
 * listeners keep the str_ fields in step with the wheels, and the confirm button joins them into
 * strings, parses them to Dates and passes the Dates to the registered DateChooseInterface.
 */
package com.ralneria.coolplay.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.utils.DateUtils;
import com.ralneria.coolplay.widget.datechoose.OnWheelChangedListener;
import com.ralneria.coolplay.widget.datechoose.OnWheelScrollListener;
import com.ralneria.coolplay.widget.datechoose.WheelView;
import com.ralneria.coolplay.widget.datechoose.adapter.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 广告时间管理 日期时间选择dialog
 */
public class AdvertisementDateChooseDialog extends DialogFragment {

  private final static String TAG = "DateChooseDialog";
  /**
   * 年份
   */
  private int nowYear;
  /**
   * One "M月d日" entry per day of the current year, filled by generateDayOfYear, so index = day of
   * year − 1; both date wheels share this list and the range checks rely on that mapping when they
   * call setCurrentItem(day - 1).
   */
  private ArrayList<String> arry_date = new ArrayList<>();
  /**
   * Entries "0" to "23", so an index equals its hour; the range checks pass HOUR_OF_DAY straight
   * to setCurrentItem because of this.
   */
  private ArrayList<String> arry_hour = new ArrayList<>();
  /**
   * Entries "0" to "59"; filled only when showMinute is true.
   */
  private ArrayList<String> arry_minute = new ArrayList<>();
  private CalendarTextAdapter mDateStartAdapter;
  private CalendarTextAdapter mDateStopAdapter;
  private CalendarTextAdapter mHourStartAdapter;
  private CalendarTextAdapter mHourStopAdapter;
  /**
   * Shared by both minute wheels' setup; initMinuteStop reassigns it, so after init it holds the
   * stop wheel's adapter, which the minute-stop listeners restyle.
   */
  private CalendarTextAdapter mMinuteAdapter;
  Context context;
  private boolean isRun;
  /** 当前日期位置 */
  private int nowDateIndex = 0;
  /** 当前小时位置 */
  private int nowHourId = 0;
  /** 当前分钟位置 */
  private int nowMinuteId = 0;
  /** 当前选择起始日期位置 */
  private int selectStartDate;
  /** 当前选择结束日期位置 */
  private int selectStopDate;

  /** 保存当前选择起始日期 */
  private String str_dateStart;
  /** 保存当前选择起始小时 */
  private String str_hourStart;
  /** 保存当前选择起始分钟 */
  private String str_minuteStart;
  /** 保存当前选择结束日期 */
  private String str_dateStop;
  /** 保存当前选择结束小时 */
  private String str_hourStop;
  /** 保存当前选择结束分钟 */
  private String str_minuteStop;

  /**
   * setTextViewStyle gives the selected row 18 and every other row 16; the same values are also
   * passed to each adapter.
   */
  private final int MAX_TEXT_SIZE = 18;
  private final int MIN_TEXT_SIZE = 16;


  /**
   * Injected by ButterKnife.bind in onCreateView; every init method below needs these already
   * bound.
   */
  @BindView(R.id.wv_date_start) WheelView wv_dateStart;
  @BindView(R.id.wv_hour_start) WheelView wv_hourStart;
  @BindView(R.id.wv_minute_start) WheelView wv_minuteStart;
  @BindView(R.id.wv_date_stop) WheelView wv_dateStop;
  @BindView(R.id.wv_hour_stop) WheelView wv_hourStop;
  @BindView(R.id.wv_minute_stop) WheelView wv_minuteStop;

  /**
   * Set by setOnDateChooseListener and called only from sure().
   */
  private DateChooseInterface dateChooseListener;
  /** 是否显示分钟时间 */
  private boolean showMinute = false;

  /**
   * 创建实例
   */
  public static AdvertisementDateChooseDialog newInstance() {
    return new AdvertisementDateChooseDialog();
  }


  /**
   * The context is captured here because the adapters and setTextViewStyle's color lookups use it
   * during onCreateView.
   */
  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    context = getActivity();
    setStyle(STYLE_NO_TITLE, R.style.RechargeDialogStyle);
  }

  @Nullable @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_date_choose_dialog, container, false);
    // Binding has to come before initData, because initData configures the injected wheels.
    ButterKnife.bind(this, view);

    initData();

    return view;
  }

  @Override public void onStart() {
    super.onStart();
    // Applied in onStart, when the dialog window exists, so the dialog sits at the bottom of the
    // screen at full width with content height.
    Window window = getDialog().getWindow();
    DisplayMetrics displayMetrics = new DisplayMetrics();
    getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    WindowManager.LayoutParams wl = window.getAttributes();
    wl.gravity = Gravity.BOTTOM;
    wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
    wl.width = WindowManager.LayoutParams.MATCH_PARENT;
    window.setAttributes(wl);
  }

  /**
   * Implemented by the caller; sure() calls it once with the parsed start and stop Dates and then
   * dismisses the dialog.
   */
  public interface DateChooseInterface {
    /**
     * 时间选择回调接口方法
     *
     * @param startTime 起始时间 精确到小时
     * @param stopTime 结束时间 精确到小时
     */
    void getDateTime(Date startTime, Date stopTime);
  }

  /**
   * Must be called before the user taps confirm, because sure() calls the listener without a null
   * check.
   */
  public void setOnDateChooseListener(DateChooseInterface dateChooseListener) {
    this.dateChooseListener = dateChooseListener;
  }


  /**
   * Order matters: each date wheel has to be set up before its hour wheel, since the hour setup
   * may move the date wheel a day forward. initHourStart also fills arry_hour, which initHourStop
   * reuses. Listeners are attached last, after all defaults are in place.
   */
  private void initData() {
    initDateStart();
    initHourStart();
    initDateStop();
    initHourStop();
    if (showMinute) {
      initMinuteStart();
      initMinuteStop();
    }
    initListener();
  }

  /** 初始化开始日期 */
  private void initDateStart() {
    //获取当前时间
    Calendar calendar = Calendar.getInstance();
    // This year is put in front of every date string before parsing, since the arry_date entries
    // carry only month and day.
    nowYear = calendar.get(Calendar.YEAR);
    // Fills arry_date and sets nowDateIndex, which the next line needs.
    generateDayOfYear();

    selectStartDate = nowDateIndex;
    mDateStartAdapter = new CalendarTextAdapter(context, arry_date, selectStartDate, MAX_TEXT_SIZE,
        MIN_TEXT_SIZE);
    wv_dateStart.setVisibleItems(5);
    wv_dateStart.setViewAdapter(mDateStartAdapter);
    wv_dateStart.setCurrentItem(selectStartDate);
    // Cyclic, so scrolling past the last day of the year wraps to the first.
    wv_dateStart.setCyclic(true);
    //默认选中日期
    str_dateStart = arry_date.get(selectStartDate);
    // Highlights the default row; the same styling call follows every selection change.
    setTextViewStyle(str_dateStart, mDateStartAdapter);
  }

  /** 初始化结束日期 */
  private void initDateStop() {
    // Starts at today; initHourStop may push it one day forward when the current hour is 22 or 23.
    selectStopDate = nowDateIndex;
    mDateStopAdapter = new CalendarTextAdapter(context, arry_date, selectStopDate, MAX_TEXT_SIZE,
        MIN_TEXT_SIZE);
    wv_dateStop.setVisibleItems(5);
    wv_dateStop.setViewAdapter(mDateStopAdapter);
    wv_dateStop.setCurrentItem(selectStopDate);
    //默认选中日期
    str_dateStop = arry_date.get(selectStopDate);

    wv_dateStop.setCyclic(true);
    setTextViewStyle(str_dateStop, mDateStopAdapter);
  }

  /** 初始化起始时间 */
  private void initHourStart() {
    //获取当前时间
    Calendar calendar = Calendar.getInstance();
    int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
    arry_hour.clear();
    // The loop builds the 24 hour labels and records the current hour's index, which equals the
    // hour itself.
    for (int j = 0; j <= 23; j++) {
      arry_hour.add(j + "");
      //查找当前时间位置
      if (currentHour == j) {
        nowHourId = arry_hour.size() - 1;
      }
    }
    // This call may move wv_dateStart and rewrite str_dateStart, so initDateStart must already
    // have run.
    int startHourId = getSelectStartHourId();
    mHourStartAdapter = new CalendarTextAdapter(context, arry_hour, startHourId, MAX_TEXT_SIZE,
        MIN_TEXT_SIZE);
    wv_hourStart.setVisibleItems(5);
    wv_hourStart.setViewAdapter(mHourStartAdapter);
    wv_hourStart.setCurrentItem(startHourId);
    //默认选中小时
    str_hourStart = arry_hour.get(startHourId) + "";
    setTextViewStyle(str_hourStart, mHourStartAdapter);
  }

  /**
   * 获取当前起始小时位置 若当前时间是23:xx则返回第二天第0小时id
   */
  private int getSelectStartHourId() {
    int startHourId;
    // Default start is the next whole hour: at 14:xx it returns 15; at 23:xx it returns hour 0 and
    // moves the start date to the next day.
    if (nowHourId == 23) {
      startHourId = 0;
      selectStartDate = addOneDay();
      //自动滚动到选择到位置
      wv_dateStart.setCurrentItem(selectStartDate);
      str_dateStart = arry_date.get(selectStartDate);
    } else {
      startHourId = nowHourId + 1;
    }
    return startHourId;
  }

  /** 初始化结束时间 */
  private void initHourStop() {
    // May move wv_dateStop and rewrite str_dateStop, so initDateStop must already have run.
    int stopHour = getSelectStopHourId();
    mHourStopAdapter =
        new CalendarTextAdapter(context, arry_hour, stopHour, MAX_TEXT_SIZE, MIN_TEXT_SIZE);
    wv_hourStop.setVisibleItems(5);
    wv_hourStop.setViewAdapter(mHourStopAdapter);
    wv_hourStop.setCurrentItem(stopHour);

    //默认选中小时
    str_hourStop = arry_hour.get(stopHour) + "";
    setTextViewStyle(str_hourStop, mHourStopAdapter);
  }

  /**
   * 获取结束小时位置 若当前时间是22:xx 返回第二天第0小时id 若当前时间是23:xx返回第二天第一小时id
   */
  private int getSelectStopHourId() {
    int stopHour;
    // Default stop is two hours ahead: at 14:xx it is 16, at 22:xx it is hour 0 of the next day,
    // and at 23:xx it is hour 1 of the next day.
    if (nowHourId == 22) {
      stopHour = 0;
      selectStopDate = addOneDay();
      //自动滚动到选择到位置
      wv_dateStop.setCurrentItem(selectStopDate);
      str_dateStop = arry_date.get(selectStopDate);
    } else if (nowHourId == 23) {
      stopHour = 1;
      selectStopDate = addOneDay();
      //自动滚动到选择到位置
      wv_dateStop.setCurrentItem(selectStopDate);
      str_dateStop = arry_date.get(selectStopDate);
    } else {
      stopHour = nowHourId + 2;
    }
    return stopHour;
  }

  /**
   * 日期+1，最后一天之后回到第一天
   */
  private int addOneDay() {
    int dateId;
    // Returns the index after today. The last day of the year (index 364 in a 365-day year) wraps
    // to index 0.
    if (nowDateIndex >= arry_date.size() - 1) {
      dateId = 0;
    } else {
      dateId = nowDateIndex + 1;
    }
    return dateId;
  }

  /**
   * 初始化开始分钟
   */
  private void initMinuteStart() {
    //获取当前时间
    Calendar calendar = Calendar.getInstance();
    // Builds the 60 minute labels the same way as the hours and records the current minute's
    // index.
    int currentMinute = calendar.get(Calendar.MINUTE);
    arry_minute.clear();
    for (int k = 0; k <= 59; k++) {
      arry_minute.add(k + "");
      //查找当前时间位置
      if (currentMinute == k) {
        nowMinuteId = arry_minute.size() - 1;
      }
    }
    mMinuteAdapter =
        new CalendarTextAdapter(context, arry_minute, nowMinuteId, MAX_TEXT_SIZE, MIN_TEXT_SIZE);
    wv_minuteStart.setVisibleItems(5);
    wv_minuteStart.setViewAdapter(mMinuteAdapter);
    wv_minuteStart.setCurrentItem(nowMinuteId);
    //默认选中分钟
    str_minuteStart = arry_minute.get(nowMinuteId) + "";
    setTextViewStyle(str_minuteStart, mMinuteAdapter);
  }

  /**
   * 初始化结束分钟
   */
  private void initMinuteStop() {
    // Builds a second adapter over the same arry_minute list and stores it in mMinuteAdapter,
    // replacing the start wheel's reference.
    mMinuteAdapter =
        new CalendarTextAdapter(context, arry_minute, nowMinuteId, MAX_TEXT_SIZE, MIN_TEXT_SIZE);
    wv_minuteStop.setVisibleItems(5);
    wv_minuteStop.setViewAdapter(mMinuteAdapter);
    wv_minuteStop.setCurrentItem(nowMinuteId);

    //默认选中分钟
    str_minuteStop = arry_minute.get(nowMinuteId) + "";
    setTextViewStyle(str_minuteStart, mMinuteAdapter);
  }

  /**
   * 设置日期联动监听
   */
  private void initListener() {
    //添加change事件
    wv_dateStart.addChangingListener(new OnWheelChangedListener() {
      // Fires on every position change while scrolling, so the highlight and str_dateStart follow
      // the wheel live; the range check waits until scrolling finishes.
      @Override public void onChanged(WheelView wheel, int oldValue, int newValue) {
        //设置字体大小
        String currentText = (String) mDateStartAdapter.getItemText(wheel.getCurrentItem());
        setTextViewStyle(currentText, mDateStartAdapter);
        //保存当前选中的起始日期
        str_dateStart = arry_date.get(wheel.getCurrentItem());
      }
    });
    //添加滚动事件
    wv_dateStart.addScrollingListener(new OnWheelScrollListener() {
      @Override public void onScrollingStarted(WheelView wheel) {}

      // Reads the final position again before the check, because checkStartDateRange builds its
      // Date from str_dateStart.
      @Override public void onScrollingFinished(WheelView wheel) {
        int datePosition = wheel.getCurrentItem();
        //保存当前选中的起始日期
        str_dateStart = arry_date.get(datePosition);
        // May move the start wheels forward and the stop wheels along with them, then the current
        // row is restyled.
        checkStartDateRange();

        //设置字体大小
        String currentText = (String) mDateStartAdapter.getItemText(wheel.getCurrentItem());
        setTextViewStyle(currentText, mDateStartAdapter);
      }
    });
    //添加change事件
    wv_hourStart.addChangingListener(new OnWheelChangedListener() {
      @Override public void onChanged(WheelView wheel, int oldValue, int newValue) {
        String currentText = (String) mHourStartAdapter.getItemText(wheel.getCurrentItem());
        setTextViewStyle(currentText, mHourStartAdapter);
        str_hourStart = arry_hour.get(wheel.getCurrentItem()) + "";
      }
    });
    //添加滚动事件
    wv_hourStart.addScrollingListener(new OnWheelScrollListener() {
      @Override public void onScrollingStarted(WheelView wheel) {}

      // Same pattern for the start hour: save the value, enforce the ranges, restyle.
      @Override public void onScrollingFinished(WheelView wheel) {
        int hourPosition = wheel.getCurrentItem();
        str_hourStart = arry_hour.get(hourPosition);
        checkStartDateRange();
        String currentText = (String) mHourStartAdapter.getItemText(wheel.getCurrentItem());
        setTextViewStyle(currentText, mHourStartAdapter);
      }
    });

    //添加change事件
    wv_dateStop.addChangingListener(new OnWheelChangedListener() {
      @Override public void onChanged(WheelView wheel, int oldValue, int newValue) {
        String currentText = (String) mDateStopAdapter.getItemText(wheel.getCurrentItem());
        setTextViewStyle(currentText, mDateStopAdapter);
        str_dateStop = arry_date.get(wheel.getCurrentItem());
      }
    });
    //结束日期滚动监听
    wv_dateStop.addScrollingListener(new OnWheelScrollListener() {
      @Override public void onScrollingStarted(WheelView wheel) {}

      // The stop date is checked only after scrolling ends; checkStopDateRange may move the stop
      // wheels and, if needed, the start wheels.
      @Override public void onScrollingFinished(WheelView wheel) {
        int datePosition = wheel.getCurrentItem();
        str_dateStop = arry_date.get(datePosition);
        checkStopDateRange();
        String currentText = (String) mDateStopAdapter.getItemText(wheel.getCurrentItem());
        setTextViewStyle(currentText, mDateStopAdapter);
      }
    });

    //添加change事件
    wv_hourStop.addChangingListener(new OnWheelChangedListener() {
      @Override public void onChanged(WheelView wheel, int oldValue, int newValue) {
        String currentText = (String) mHourStopAdapter.getItemText(wheel.getCurrentItem());
        setTextViewStyle(currentText, mHourStopAdapter);
        str_hourStop = arry_hour.get(wheel.getCurrentItem()) + "";
      }
    });
    //添加滚动事件
    wv_hourStop.addScrollingListener(new OnWheelScrollListener() {
      @Override public void onScrollingStarted(WheelView wheel) {}

      // Same pattern for the stop hour, using the stop range check.
      @Override public void onScrollingFinished(WheelView wheel) {
        int hourPosition = wheel.getCurrentItem();
        str_hourStop = arry_hour.get(hourPosition);
        checkStopDateRange();
        String currentText = (String) mHourStopAdapter.getItemText(wheel.getCurrentItem());
        setTextViewStyle(currentText, mHourStopAdapter);
      }
    });

    // Only the minute-stop wheel gets listeners; they update str_minuteStop and the highlight, and
    // no range check runs for minutes.
    wv_minuteStop.addChangingListener(new OnWheelChangedListener() {
      @Override public void onChanged(WheelView wv, int oldValue, int newValue) {
        String currentText = (String) mMinuteAdapter.getItemText(wv.getCurrentItem());
        setTextViewStyle(currentText, mMinuteAdapter);
        str_minuteStop = arry_minute.get(wv.getCurrentItem()) + "";
      }
    });
    //添加滚动事件
    wv_minuteStop.addScrollingListener(new OnWheelScrollListener() {
      @Override public void onScrollingStarted(WheelView wheel) {}

      @Override public void onScrollingFinished(WheelView wheel) {
        String currentText = (String) mMinuteAdapter.getItemText(wheel.getCurrentItem());
        setTextViewStyle(currentText, mMinuteAdapter);
      }
    });
  }

  /**
   * 检测当前结束时间是否小于下限
   */
  private void checkStopDateRange() {
    // The string is built as year + date entry + hour, e.g. 2024 + "3月5日" + "16" gives
    // "20243月5日16" for the pattern "yyyyMM月dd日HH".
    String stopTimeStr = nowYear + str_dateStop + str_hourStop;
    String pattern = "yyyyMM月dd日HH";
    if (showMinute) {
      pattern = "yyyyMM月dd日HHmm";
    }
    Log.i(TAG, "onScrollingStarted: " + pattern);
    Date stopTime = DateUtils.StringToDate(stopTimeStr, pattern);
    // The earliest allowed stop is now plus two hours, e.g. 16:20 when the time is 14:20.
    Date minStopTime = DateUtils.addHour(new Date(), 2);

    // When the chosen stop is too early, the wheels are set to the hour and day of that earliest
    // stop. Only the wheels move here; the str_ fields change through the wheels' change
    // listeners.
    if (stopTime.before(minStopTime)) {

      Calendar calendar = Calendar.getInstance();
      calendar.setTime(minStopTime);
      int hour = calendar.get(Calendar.HOUR_OF_DAY);
      int day = calendar.get(Calendar.DAY_OF_YEAR);
      // The hour value is used directly as the index, and day of year − 1 matches the arry_date
      // layout.
      wv_hourStop.setCurrentItem(hour);
      wv_dateStop.setCurrentItem(day - 1);
      stopTime = minStopTime;
    }

    //判断结束时间是否大于起始时间一个小时
    String startTimeStr = nowYear + str_dateStart + str_hourStart;
    Date startTime = DateUtils.StringToDate(startTimeStr, pattern);
    // 3600 * 1000 ms is one hour. If the stop is less than one hour after the start, the start is
    // pulled back to stop − 1h, e.g. a stop of 16:00 moves the start to 15:00.
    if (stopTime.getTime() - startTime.getTime() < 3600 * 1000) {
      Date newStartTime = DateUtils.addHour(stopTime, -1);
      Calendar calendar = Calendar.getInstance();
      calendar.setTime(newStartTime);
      int hour = calendar.get(Calendar.HOUR_OF_DAY);
      int day = calendar.get(Calendar.DAY_OF_YEAR);
      wv_hourStart.setCurrentItem(hour);
      wv_dateStart.setCurrentItem(day - 1);
    }
  }

  /**
   * 检测当前起始时间是否小于下限
   */
  private void checkStartDateRange() {
    //判断起始时间是否小于最小时间
    String startTimeStr = nowYear + str_dateStart + str_hourStart;
    // Hour precision only: the showMinute pattern is not applied in this check.
    String pattern = "yyyyMM月dd日HH";
    Log.i(TAG, "onScrollingStarted: " + pattern);
    Date startTime = DateUtils.StringToDate(startTimeStr, pattern);

    Calendar calendar = Calendar.getInstance();
    // The earliest allowed start is now plus one hour. For example, at 14:20 a chosen 14:00 is
    // earlier than 15:20, so the wheels jump to hour 15.
    calendar.add(Calendar.HOUR, 1);
    Date minStartTime = calendar.getTime();

    if (startTime.before(minStartTime)) {
      int hour = calendar.get(Calendar.HOUR_OF_DAY);
      int day = calendar.get(Calendar.DAY_OF_YEAR);
      wv_hourStart.setCurrentItem(hour);
      wv_dateStart.setCurrentItem(day - 1);
      // Later comparisons use the exact minimum, e.g. 15:20 rather than the hour shown on the
      // wheel.
      startTime = minStartTime;
    }
    //判断结束时间是否大于起始时间一个小时
    String endTimeStr = nowYear + str_dateStop + str_hourStop + str_minuteStop;
    Date stopTime = DateUtils.StringToDate(endTimeStr, pattern);
    // If the stop is less than one hour after the start, the stop is pushed to start + 1h; e.g.
    // with a start of 15:20 the stop wheels move to hour 16.
    if (stopTime.getTime() - startTime.getTime() < 3600 * 1000) {
      Date newStopDate = DateUtils.addHour(startTime, 1);
      Calendar stopCalendar = Calendar.getInstance();
      stopCalendar.setTime(newStopDate);
      int day = stopCalendar.get(Calendar.DAY_OF_YEAR);
      int hour = stopCalendar.get(Calendar.HOUR_OF_DAY);
      wv_hourStop.setCurrentItem(hour);
      wv_dateStop.setCurrentItem(day - 1);
    }
  }

  /**
   * 根据年份 生成天数
   */
  private void setDate(int year) {
    arry_date.clear();
    //判断大小月及是否闰年
    isRun = isRunNian(year);
    Calendar calendar = Calendar.getInstance();
    int month = calendar.get(Calendar.MONTH) + 1;
    int day = calendar.get(Calendar.DATE);

    for (int i = 1; i <= 12; i++) {
      switch (i) {
        case 1:
        case 3:
        case 5:
        case 7:
        case 8:
        case 10:
        case 12:
          for (int j = 1; j <= 31; j++) {
            arry_date.add(i + "月" + j + "日");
            if (month == i && day == j) {
              nowDateIndex = arry_date.size() - 1;
            }
          }
          break;

        case 4:
        case 6:
        case 9:
        case 11:
          for (int j = 1; j <= 30; j++) {
            arry_date.add(i + "月" + j + "日");
            if (month == i && day == j) {
              nowDateIndex = arry_date.size() - 1;
            }
          }
          break;

        case 2:
          if (isRun) {
            for (int j = 1; j <= 29; j++) {
              arry_date.add(i + "月" + j + "日");
              if (month == i && day == j) {
                nowDateIndex = arry_date.size() - 1;
              }
            }
          } else {
            for (int j = 1; j <= 28; j++) {
              arry_date.add(i + "月" + j + "日");
              if (month == i && day == j) {
                nowDateIndex = arry_date.size() - 1;
              }
            }
          }
          break;

        default:
          break;
      }
    }
  }

  /**
   * 生成当年每天的日期
   */
  private void generateDayOfYear() {
    // Walks a Calendar from 1 January through every day of the current year, so arry_date has 365
    // or 366 entries.
    Calendar calendar = Calendar.getInstance();
    // Zero-based index of today in the list being built.
    nowDateIndex = calendar.get(Calendar.DAY_OF_YEAR) - 1;
    // Taken before the month and day are reset, so it reflects the current year's length.
    int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_YEAR);
    int year = calendar.get(Calendar.YEAR);

    calendar.set(Calendar.MONTH, 0);
    calendar.set(Calendar.DAY_OF_MONTH, 1);
    for (int i = 0; i < maxDays; i++) {
      Date date = calendar.getTime();
      // "M月d日" with no zero padding, e.g. "3月5日".
      String strDate = DateUtils.dateToString(date, "M月d日");
      arry_date.add(strDate);
      calendar.add(Calendar.DAY_OF_MONTH, 1);
    }
  }

  /**
   * 是否闰年
   */
  private boolean isRunNian(int year) {
    return ((year % 4 == 0) && (year % 100 != 0)) || (year % 400 == 0);
  }

  /**
   * 设置字体
   */
  public void setTextViewStyle(String currentText, CalendarTextAdapter adapter) {
    // Works on the adapter's text views and compares by label, so the view whose text equals
    // currentText is enlarged and black, and all other views are small and gray.
    ArrayList<View> arrayList = adapter.getTextViews();
    int size = arrayList.size();
    TextView textView;
    for (int i = 0; i < size; i++) {
      textView = (TextView) arrayList.get(i);
      if (currentText.equals(textView.getText().toString())) {
        textView.setTextSize(MAX_TEXT_SIZE);
        textView.setTextColor(context.getResources().getColor(R.color.black));
      } else {
        textView.setTextSize(MIN_TEXT_SIZE);
        textView.setTextColor(context.getResources().getColor(R.color.gray_normal));
      }
    }
  }

  /**
   * Joins each group of str_ fields with nowYear and parses both strings with the same pattern,
   * then hands the Dates to the listener and dismisses the dialog.
   */
  @OnClick(R.id.tv_sure) void sure() {
    // e.g. "2024" + "3月5日" + "15" followed by the minute string; the minute part is matched only
    // by the "HHmm" pattern used when showMinute is true.
    String dateStartStr = nowYear + str_dateStart + str_hourStart + str_minuteStart;
    String dateStopStr = nowYear + str_dateStop + str_hourStop + str_minuteStop;
    String pattern = "yyyyMM月dd日HH";
    if (showMinute) {
      pattern = "yyyyMM月dd日HHmm";
    }
    Date startDate = DateUtils.StringToDate(dateStartStr, pattern);
    Date stopDate = DateUtils.StringToDate(dateStopStr, pattern);
    dateChooseListener.getDateTime(startDate, stopDate);
    dismiss();
  }

  /**
   * Wheel adapter over a list of strings; it uses the item_birth_year row layout with text view
   * tempValue, and count and labels come straight from the list.
   */
  private class CalendarTextAdapter extends AbstractWheelTextAdapter {
    ArrayList<String> list;

    protected CalendarTextAdapter(Context context, ArrayList<String> list, int currentItem,
        int maxsize, int minsize) {
      super(context, R.layout.item_birth_year, R.id.tempValue, currentItem, maxsize, minsize);
      this.list = list;
    }

    @Override public View getItem(int index, View cachedView, ViewGroup parent) {
      return super.getItem(index, cachedView, parent);
    }

    /**
     * The wheel's item count is the list size, e.g. 24 for hours or 365/366 for dates.
     */
    @Override public int getItemsCount() {
      return list.size();
    }

    @Override protected CharSequence getItemText(int index) {
      return list.get(index) + "";
    }
  }

}
