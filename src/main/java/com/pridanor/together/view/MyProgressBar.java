/*
 * Draws a one-day timeline of 1440 one-minute cells on an orange background, with a draggable
 * circular thumb, and marks the minutes that have GPS records in green. setRecords keys the
 * records by minute and takes the day of the first record as the timeline's day. It also moves the
 * thumb to the first recorded minute. onDraw rebuilds every cell rectangle and its minute time on
 * each frame. onTouchEvent and setCurrentIndex both read those cells, so they depend on at least
 * one earlier draw. Sizes scale with screen width.
 */
package com.pridanor.together.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pridanor.together.api.model.GpsBean;
import com.pridanor.together.commons.AppUtils;
import com.pridanor.together.location.Tagged;
import com.brareno.watch.activity.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class MyProgressBar extends View {
	private Context context;
	private RectF barRect = null;
	private Bitmap slideBitmap;
	private Paint paint;
	private float strokeWidth;
	private float padding;
	private float sideMargin = 50;
	private float thumbRadius = 15;
	private float barHeight = 10;
	/**
	 * Thumb centre x in pixels; touch input clamps it to the range sideMargin to width minus
	 * sideMargin.
	 */
	private float position = sideMargin;
	private float barTop = 0;
	private float barWidth = 0;
	private String currentUserName;
	private GpsBean[] records = null;
	private int recordCount = 0;
	private HashMap<Long, GpsBean> recordsByTime = null;
	private long dayStart = 0;// 当天零时毫秒数
	private long minTime = 0; // 最小时间
	private long maxTime = 0; // 最大时间
	private int startHour;
	private int endHour;
	private Tagged scrollListener = null;
	/**
	 * Parallel to slots: index k holds the time of minute k+1 after dayStart, so midnight itself
	 * never has a cell.
	 */
	private ArrayList<Long> slotTimes = new ArrayList<Long>();

	private ArrayList<TimeSlot> slots = new ArrayList<TimeSlot>();

	private boolean visible = false;

	public String msg = null;

	private long slotCount = 24 * 60; // 时间轴划分的总刻度数

	class TimeSlot {
		public RectF bounds; // 像素位置
		public int hasData = 0; // 1 表示该分钟有记录
	}

	public MyProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		paint = new Paint();
		paint.setAntiAlias(true);// 抗锯齿
		paint.setColor(Color.WHITE);
		
		// On a 960 px wide screen the text size is 960*15/480 = 30, sideMargin is 200 and
		// barHeight is 960/800*15 = 18.
		paint.setTextSize(scaleTo480Int(context, 15));
		strokeWidth = scaleTo480Int(context, 3);
		padding = scaleTo800(context, 5);
		sideMargin = scaleTo480(context, 100);
		thumbRadius = scaleTo480(context, 10);
		barHeight = scaleTo800(context, 15);
		// Reset after sideMargin is rescaled so the thumb starts at the bar's left edge.
		position = sideMargin;
		startLabel = formatHourLabel(0);
		endLabel = formatHourLabel(3);
		waitingText =context.getString(R.string.waiting);
	}

	private String formatHourLabel(int x) {
		// Both branches give x followed by ":00", so 3 gives "3:00".
		return (x <= 12) ? (x + ":00") : (x + ":00");
	}

	private float scaleTo480(Context context, float v) {
		return (AppUtils.getScreenWidth(context) / 480f) * v;
	}

	private int scaleTo480Int(Context context, int v) {
		// Integer division truncates: a width of 1000 and v of 3 give 3000/480 = 6.
		return (AppUtils.getScreenWidth(context) * v / 480);
	}

	private float scaleTo800(Context context, float v) {
		return (AppUtils.getScreenWidth(context) / 800f) * v;
	}

	private String waitingText;

	private String startLabel;
	private String endLabel;

	private void drawTimeline(Canvas canvas) {
		if (recordsByTime == null) {
			recordsByTime = new HashMap<Long, GpsBean>();
		}
		// 记录
		slotTimes.clear();
		slots.clear();
		// With barWidth 720 each cell is 0.5 px, so cell i=60 spans sideMargin+30 to
		// sideMargin+30.5 and stands for 01:00.
		float slotWidth = barWidth / slotCount;
		for (int i = 1; i <= slotCount; i++) {
			barRect = new RectF(sideMargin + i * slotWidth, barTop, sideMargin
					+ (i + 1) * slotWidth, barTop + barHeight);
			// i*60*1000 peaks at 86,400,000, which stays within int range.
			long t = dayStart + i * 60 * 1000; // 每个刻度为1分钟
			slotTimes.add(t);
			TimeSlot slot = new TimeSlot();
			slot.bounds = barRect;
			slots.add(slot);
			// 填充
			if (recordsByTime.containsKey(t)) {
				paint.setColor(0xFF00CD00);
				slot.hasData = 1;

				paint.setStyle(Paint.Style.STROKE);
			} else {
				paint.setColor(Color.WHITE);
				slot.hasData = 0;
				paint.setFakeBoldText(false);
				paint.setStyle(Paint.Style.FILL);
			}

			canvas.drawRoundRect(barRect, 0, 0, paint);
			paint.setStyle(Paint.Style.FILL);
		}

		// 绘制文字
		canvas.drawText("00:00",
				(sideMargin - paint.measureText(startLabel)) / 2, barTop
						+ barHeight, paint);
		// Both labels sit centred in the side margins, measured by startLabel's width, with the
		// baseline at the bar bottom.
		canvas.drawText("24:00",
				getWidth() - sideMargin
						+ (sideMargin - paint.measureText(startLabel)) / 2,
				barTop + barHeight, paint);
	}

	private long resolveDayStart(long recordTime) {
		Date d = new Date(recordTime);
		int h = d.getHours();

		// 每个区间为3小时
		int hStart = -1;
		int hEnd = -1;
		// Picks the 3-hour window holding h: 7 and 8 both give 6 to 9, and 9 gives 9 to 12.
		if (h % 3 != 0) {
			if ((h - 1) % 3 == 0) {
				// 生成串 h-1 - h+2
				hStart = (h - 1);
				hEnd = (h + 2);
			} else {
				// 生成串 h-2 - h+1
				hStart = (h - 2);
				hEnd = ((h - 2) + 3);
			}
		} else {
			hStart = h;
			hEnd = hStart + 3;
		}

		startHour = hStart;
		endHour = hEnd;
		
		startLabel = formatHourLabel(startHour);
		endLabel = formatHourLabel(endHour);

		// Midnight of the record's day in local time, the base for every cell time.
		Date dayStart = new Date(d.getYear(), d.getMonth(), d.getDate(), 0, 0,
				0);
		return dayStart.getTime();
	}

	/**
	 * 把毫秒舍入到分钟
	 */
	public long truncateToMinute(long t) {
		Date d = new Date(t);
		// Drops seconds and milliseconds, so 10:15:42.500 becomes 10:15:00.000.
		d = new Date(d.getYear(), d.getMonth(), d.getDate(), d.getHours(),
				d.getMinutes());
		return d.getTime();
	}

	public void setRecords(GpsBean[] records) {

		recordsByTime = new HashMap<Long, GpsBean>();

		this.records = records;

		// A null array hides the bar, and onDraw then shows the waiting text.
		if (this.records == null) {
			visible = false;
			invalidate();
		} else {
			visible = true;
			int l = this.records.length;
			for (int i = 0; i < this.records.length; i++) {
				// When several records fall in the same minute, the later one replaces the earlier
				// one.
				long key = truncateToMinute(this.records[i].getTime());
				GpsBean record = this.records[i];
				recordsByTime.put(key, record);
			}

			// An empty array ends up here as hidden but non-null, so onDraw draws neither the bar
			// nor the waiting text.
			if (recordsByTime.size() >= 1) {
				visible = true;
			} else {
				visible = false;
			}

			if (visible) {
				// position must be reset before getX, which advances it cumulatively from its
				// current value.
				position = sideMargin;
				// 每天的开始时间为00:00
				dayStart = resolveDayStart(truncateToMinute(this.records[0]
						.getTime()));
				// 设置进度条位置
				getX();
			}
			invalidate();
		}

	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xFFFF771F);
		// Centres the bar vertically; the waiting text also uses this value.
		barTop = (getHeight() - barHeight) / 2;
		if (visible == true) {
			barWidth = getWidth() - sideMargin * 2;
			float top = barTop;
			float left = sideMargin;
			float right = getWidth() - sideMargin;
			float bottom = top + barHeight;
			barRect = new RectF(left, top, right, bottom);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRoundRect(barRect, 0, 0, paint);

			// 记录
			drawTimeline(canvas);
			// Fills the thumb in the background colour, then outlines it in white, so it reads as
			// a ring over the bar.
			paint.setARGB(255, 0xff, 0x77, 0x1f);
			canvas.drawCircle(position, barTop + barHeight / 2, thumbRadius,
					paint);
			paint.setColor(Color.WHITE);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(strokeWidth);
			canvas.drawCircle(position, barTop + barHeight / 2, thumbRadius,
					paint);
		}
		// Shown only before any records arrive or after null was passed.
		if (visible == false && records == null) {
			paint.setStrokeWidth(1.0f);
			paint.setStyle(Paint.Style.FILL);
			// Horizontally centred, then shifted 30 px left; the baseline is at the bar bottom.
			canvas.drawText(waitingText,	(getWidth() - paint.measureText(waitingText)) / 2 - 30, barTop
					+ barHeight, paint);
			paint.setStrokeWidth(strokeWidth);
			paint.setStyle(Paint.Style.STROKE);
		}
		super.onDraw(canvas);
	}

	// 将滑块移到第一个有记录的刻度处
	@Override
	@SuppressLint("Override")
	public float getX() {
		// The width comes from the screen. Each minute without a record moves the thumb one cell,
		// so a first record at 00:05 with 0.5 px cells adds 4 × 0.5 = 2 px. If no minute matches,
		// the thumb ends at sideMargin + barWidth.
		float barWidth = (AppUtils.getScreenWidth(context) - sideMargin * 2);
		float slotWidth = barWidth / slotCount;

		for (int i = 1; i <= slotCount; i++) {
			long t = dayStart + i * 60 * 1000;
			if (recordsByTime.containsKey(t)) {
				break;
			} else {
				position += slotWidth;
			}
		}
		return position;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		float x = event.getX();
		// Keeps the thumb within the bar while dragging.
		if (x < sideMargin) {
			position = sideMargin;
		} else if (x > getWidth() - sideMargin) {
			position = getWidth() - sideMargin;
		} else {
			position = x;
		}

		// 作docking处理，命中格子列表
		if (event.getAction() == MotionEvent.ACTION_UP && slots != null
				&& slots.size() == slotCount) {
			// 查找当前位置所在格子的索引
			int startSlotIndex = 0;
			// Finds the cell under the thumb; if none contains it, the search starts from cell 0.
			for (int i = 0; i < slotCount; i++) {
				TimeSlot slot = slots.get(i);
				if (position >= slot.bounds.left
						&& position <= slot.bounds.right) {
					startSlotIndex = i;
					break;
				}
			}

			int minBackward = -1; // 向后中最小值
			// Includes the current cell but stops before index 0, so cell 0 is never chosen
			// backward.
			for (int i = startSlotIndex; i > 0; i--) {
				TimeSlot slot = slots.get(i);
				if (slot.hasData == 1) {
					minBackward = i;
					break;
				}
			}
			int minForward = -1; // 向前中最小值
			// Includes the current cell, so a recorded current cell gives both distances as 0.
			for (int i = startSlotIndex; i < slotCount; i++) {
				TimeSlot slot = slots.get(i);
				if (slot.hasData == 1) {
					minForward = i;
					break;
				}
			}

			if (minBackward != -1 || minForward != -1) {
				// 选择较小的那个
				if ((minBackward == -1 && minForward != -1)) {
					// 吸向右边
					position = slots.get(minForward).bounds.left;
				} else if ((minBackward != -1 && minForward == -1)) {
					// 吸向左边
					position = slots.get(minBackward).bounds.left;
				} else {
					// 两侧都有记录，取距离较近的一侧
					int bd = startSlotIndex - minBackward;
					int fd = minForward - startSlotIndex;
					// Ties go forward: start 100, backward 95 (distance 5) and forward 103
					// (distance 3) snap to 103.
					if (bd < fd) {
						position = slots.get(minBackward).bounds.left;
					} else {
						position = slots.get(minForward).bounds.left;
					}
				}
			}
		}

		if (slots != null && slots.size() == slotCount) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				for (int i = 0; i < slotCount; i++) {
					TimeSlot slot = slots.get(i);
					if (position >= slot.bounds.left
							&& position <= slot.bounds.right) {
						// 取命中时间
						long t = slotTimes.get(i);
						if (recordsByTime.containsKey(t)) {
							break;
						}
					}
				}
			}
		}

		invalidate();
		// Consuming the down event is what keeps MOVE and UP events arriving.
		return true;
	}

	public void setCurrentIndex(long time) {
		// The time must fall in minutes 1 to 1440 of the drawn day and cells must already exist;
		// otherwise indexOf gives -1 and get throws.
		int index = slotTimes.indexOf(truncateToMinute(time));
		position = slots.get(index).bounds.left;
		// 刷新进度条位置

		invalidate();
	}

	public void setCurrentUserName(String currentUserName) {
		this.currentUserName = currentUserName;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setOnScrollListener(Tagged listener) {
		this.scrollListener = listener;
	}

	public void setPosition(float currentPosition) {
		// Not clamped, so the caller supplies a pixel x inside the bar.
		this.position = currentPosition;
		invalidate();
	}

	public void setSlideBitmap(Bitmap bitmap) {
		this.slideBitmap = bitmap;
		invalidate();
	}

	public void setVisible(boolean visible) {

		this.visible = visible;
		invalidate();
	}

}
