/*
 * Draws a scrollable battery history chart, with battery percentage across and time running down
 * in hour rows, and a legend and text summary underneath. setBatteryData fills batteryList.
 * drawChart, run from draw, rebuilds the hour-row and percentage-column maps on each pass and then
 * joins consecutive records with lines. Vertical drags in onTouch set scrollDelta, which the next
 * draw applies. Dragging past the top or bottom starts loadPowerData on a worker thread, whose
 * result comes back through handler. handler stores unseen records through saveNewRecords and
 * merges them into batteryList at the front or back, depending on queryType.
 */
package com.pridanor.together.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.model.BatteryBean;
import com.pridanor.together.api.request.ApiRequests;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.commons.AppUtils;
import com.pridanor.together.commons.TimeFormatter;
import com.pridanor.together.dao.Power;
import com.pridanor.together.dao.helper.DBHelper;
import com.pridanor.together.dao.helper.PowerHelper;
import com.brareno.watch.activity.MemberSettingActivity;
import com.brareno.watch.activity.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PowerView extends View implements OnTouchListener {

	/**
	 * Screen position holder; timeSegments entries use only yPos and valueLabels entries only
	 * xPos.
	 */
	class ChartPoint {
		float xPos;
		float yPos;
	}

	/**
	 * Built once by getPowerDescription and reused, so later setPowerTime or setLastChargeTime
	 * calls do not change the drawn text.
	 */
	private String cachedDescription;

	private float touchDownY;
	/**
	 * 0 for a load keyed on the first record's time, 1 for one keyed on the last record's time;
	 * handler reads it to choose where results are merged and whether an empty reply ends paging.
	 */
	private int queryType;
	private Paint textPaint = null;
	private Paint gridPaint = null;
	private float headerHeight = 0;

	private float chartLeft = 0;
	private float rightPadding = 0;
	private float baselineOffset = 0;

	private int labelWidth = 0;
	private ArrayList<BatteryBean> batteryList = null;
	private ArrayList<ChartPoint> segments = null;
	private long powerTime;
	private long lastChargeTime;
	private float touchDownX;
	/**
	 * This is 0 on the first draw, because its initializer runs before the constructor sets
	 * chartLeft. drawChart shifts it by one column while drawing and sets it back to chartLeft at
	 * the end.
	 */
	float chartStartX = chartLeft;
	float chartBaseY = baselineOffset;

	float xOffset = 0;
	float yOffset = 0;
	/**
	 * Bottom of the last hour row reached by the latest draw; onTouch compares it with the visible
	 * bottom to decide whether the content has ended.
	 */
	float currentY = 0;
	/**
	 * Keyed by the "yyyy-MM-dd HH" string, mapping each hour to the top of its row; both maps are
	 * refilled in drawChart and cleared on each drag.
	 */
	private Map<String, ChartPoint> timeSegments = new HashMap<String, ChartPoint>();
	/**
	 * Keyed "0" to "100" in steps of 10, holding the x of each percentage tick.
	 */
	private Map<String, ChartPoint> valueLabels = new HashMap<String, ChartPoint>();
	private Context context = null;
	/**
	 * Set only in the constructor, so the 1800-second wait in onTouch is counted from view
	 * creation.
	 */
	private long lastScrollTime = 0l;
	private float labelSpacing = 20;

	/**
	 * Pending drag distance, added to scrollY and reset to 0 at the start of the next drawChart.
	 */
	private float scrollDelta = 0;
	private float scrollY = 0;

	/**
	 * Blocks a second load while one is in flight; handler clears it.
	 */
	private boolean loading = false;

	private boolean hasMoreData = true;

	/**
	 * Created on the constructing thread, so messages from the loader thread are handled on that
	 * thread's looper. A null obj, which the loader sends when the request throws, only clears
	 * loading and dismisses the dialog.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Object obj = msg.obj;
			loading = false;
			if (obj != null) {
				@SuppressWarnings("unchecked")
				List<BatteryBean> list = (List<BatteryBean>) obj;
				if (list.size() > 0) {
					// saveNewRecords removes records already stored for this device from list, so
					// only new ones are merged below.
					saveNewRecords(list, context);
					// type 0 results go before the current records, type 1 results after them
					if (queryType == 0) {
						batteryList.addAll(0, list);
					} else {
						batteryList.addAll(list);
					}
					invalidate();
				}
				// An empty reply to a type 1 load ends paging at the bottom.
				if (queryType == 1 && list.size() <= 0) {
					hasMoreData = false;
				}
			}
			// showProgressDialog runs before every load, so progressDialog is set whenever a
			// message arrives.
			progressDialog.dismiss();
		}
	};
	private ProgressDialog progressDialog = null;
	private int screenWidth;
	private int screenHeight;
	private PowerHelper powerHelper;
	private Paint dashPaint;

	public PowerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		powerHelper = new PowerHelper();
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.WHITE);
		textPaint.setStrokeWidth(3);
		textPaint.setTextSize(AppUtils.scalePixel(context, 13));

		AppUtils.scalePixel(context, 40);

		gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		gridPaint.setAntiAlias(true);
		gridPaint.setColor(Color.WHITE);
		gridPaint.setStrokeWidth(1);

		gridPaint.setStyle(Style.STROKE);
		gridPaint.setAlpha(100);

		dashPaint = new Paint();
		dashPaint.setAntiAlias(true);
		dashPaint.setColor(Color.WHITE);
		dashPaint.setStrokeWidth(5);
		dashPaint.setStyle(Style.STROKE);

		// Layout is computed from the full screen size, not from the view's measured size.
		screenWidth = AppUtils.getScreenWidth(context);
		screenHeight = AppUtils.getScreenHeight(context);

		headerHeight = AppUtils.scaleFloat(context, 160);
		chartLeft = AppUtils.scaleFloat(context, 40);
		rightPadding = AppUtils.scaleFloat(context, 20);
		baselineOffset = AppUtils.scaleFloat(context, 55);
		// Must be set here, because the field initializer of chartBaseY read baselineOffset while
		// it was still 0.
		chartBaseY = baselineOffset;

		labelSpacing = AppUtils.scaleFloat(context, 20);

		segments = new ArrayList<ChartPoint>();

		setFocusable(true);
		setOnTouchListener(this);
		// Scrolling starts with the first hour row at the axis, and drawChart never lets scrollY
		// exceed chartBaseY.
		scrollY = chartBaseY;
		lastScrollTime = System.currentTimeMillis();

		powerLabel = context.getString(R.string.power);
		timeLabel = context.getString(R.string.time_date);
		chargingLabel = context.getString(R.string.charging);
		unknownLabel = context.getString(R.string.unknown);
		recordTimeLabel = context.getString(R.string.record_time);
		prePowerTimeLabel = context.getString(R.string.pre_power_time);
	}

	private void showProgressDialog() {
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(context.getString(R.string.req_usermsg));
		progressDialog.show();
	}

	
	/**
	 * Fetches history for the current profile and device relative to time, then derives display
	 * strings from each timestamp: hour, hour bucket, month/day and the "yyyy-MM-dd HH" key that
	 * drawChart groups by. The finally block posts even when the request throws, with obj null, so
	 * the dialog and loading flag are always released.
	 */
	private void loadPowerData(final int type,final long time){
		queryType = type;
		showProgressDialog();
		new Thread() {
			@Override
			public void run() {
				List<BatteryBean> list = null;
				try {
					list = ApiRequests.getBatteryHistory(
							ToroApplication.userContext.getProfile(),
							MemberSettingActivity.instance.device, type ,time);
					
				} catch (ApiException e) {
					e.printStackTrace();
				}finally{
					if ( list != null )
					for (int i = 0;i<list.size();i++){
						BatteryBean b = list.get(i);
						b.setHour(TimeFormatter.formatDate("HH:mm", b.getTime()));
						b.setClock(TimeFormatter.formatDate("HH:00", b.getTime()));
						b.setDate(TimeFormatter.formatDate("MM/dd", b.getTime()));
						b.setYear_month_day_hour(TimeFormatter.formatDate("yyyy-MM-dd HH", b.getTime()));
					}
					
					Message msg = new Message();
					msg.obj = list;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	private void drawDescription(Canvas canvas, float yPos) {
		float startX = 20 + AppUtils.scaleFloat(context, 20);
		float startY = yPos + AppUtils.scaleFloat(context, 18);
		canvas.drawText(getPowerDescription(), startX, startY, textPaint);
	}

	/**
	 * Draws three samples from right to left, each screenWidth/6 wide and 2*labelSpacing apart:
	 * red for power, green for charging and dashed white for unknown. Example: with screenWidth
	 * 1080 and 20 scaled units equal to 40 px, the red sample starts at 1080-40-180=860 and the
	 * green one at 860-(80+180)=600.
	 */
	private void drawLegend(Canvas canvas, float yPos) {
		float startY = yPos + AppUtils.scaleFloat(context, 18);
		float startX = AppUtils.scaleFloat(context, 20);
		labelWidth = screenWidth / 6;
		startX = (screenWidth - startX - labelWidth);
		textPaint.setColor(Color.RED);
		canvas.drawLine(startX, yPos, startX + labelWidth, yPos, textPaint);
		textPaint.setColor(Color.WHITE);
		canvas.drawText(powerLabel, startX, startY, textPaint);

		startX = startX - (labelSpacing * 2 + labelWidth);
		textPaint.setColor(Color.GREEN);
		canvas.drawLine(startX, yPos, startX + labelWidth, yPos, textPaint);
		textPaint.setColor(Color.WHITE);
		canvas.drawText(chargingLabel, startX, startY, textPaint);

		startX = startX - (labelSpacing * 2 + labelWidth);
		textPaint.setColor(Color.WHITE);
		Path path = new Path();
		path.moveTo(startX, yPos);
		path.lineTo(startX + labelWidth, yPos);
		PathEffect pathEffect = new DashPathEffect(new float[] { 3, 3, 3, 3 }, 3);
		dashPaint.setPathEffect(pathEffect);
		canvas.drawPath(path, dashPaint);
		canvas.drawText(unknownLabel, startX, startY, textPaint);

	}

	private String recordTimeLabel, prePowerTimeLabel, powerLabel, timeLabel,chargingLabel,unknownLabel;

	/**
	 * Appends the time elapsed since powerTime to recordTimeLabel. lastChargeTime is formatted
	 * with a 12-hour clock, or replaced by the unknown string when it is 0. Because the result is
	 * cached, the append happens only once.
	 */
	private String getPowerDescription() {
		if (cachedDescription == null) {
			String str = TimeFormatter.formatTimeAgo(context, powerTime);
			recordTimeLabel += ":" + str;
			SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd hh:mm");
			if (lastChargeTime == 0)
				str = context.getString(R.string.unknown);
			else
				str = dt.format(new Date(lastChargeTime));
			cachedDescription = prePowerTimeLabel + ":" + str + "  " + recordTimeLabel;
		}
		return cachedDescription;
	}

	/**
	 * Line height for a text size: from the font's top to its descent, rounded up, plus 2 px.
	 */
	public int measureTextHeight(float textSize) {
		Paint paint = new Paint();
		paint.setTextSize(textSize);

		FontMetrics fm = paint.getFontMetrics();
		// 返回计算后的高度
		return ((int) Math.ceil(fm.descent - fm.top) + 2);
	}

	public void drawChart(Canvas canvas) {
		if (canvas == null) {
			return;
		}
		textPaint.setTextSize(AppUtils.scalePixel(context, 13));
		// maxY is the x where the "(power%)" caption begins; it also caps the 100% tick.
		float maxY = screenWidth - textPaint.measureText("(" + powerLabel + "%)");
		textPaint.setColor(Color.WHITE);
		canvas.drawText("(" +powerLabel + "%)", maxY, chartBaseY - AppUtils.scaleFloat(context, 40),
				textPaint);
		// Splits the width into eleven columns: one is a margin for the hour labels and ten span 0
		// to 100%. Example: maxY 1000 and chartStartX 40 give an xRange of about 87.3, so 0% sits
		// at 127.3 and 100% at about 1000.
		float xRange = (maxY - chartStartX) / 11;
		float bottomY = screenHeight - headerHeight - 20;
		chartStartX += xRange;

		canvas.drawLine(chartStartX, chartBaseY, screenWidth - rightPadding, chartBaseY, textPaint);
		for (int i = 0; i <= 10; i++) {
			float xPos = i * xRange + chartStartX;
			canvas.drawLine(xPos, chartBaseY, xPos, chartBaseY + 10, textPaint);
			textPaint.setTextSize(AppUtils.scalePixel(context, 15));
			int val = i * 10;
			String str = String.valueOf(val);
			// Only four of the eleven ticks get a number, but every tick is stored in valueLabels.
			if (val == 0 || val == 20 || val == 50 || val == 100) {
				canvas.drawText(str, xPos - (textPaint.measureText(str) / 2),
						chartBaseY - AppUtils.scaleFloat(context, 18), textPaint);
			}

			Path path = new Path();
			path.moveTo(xPos, chartBaseY);
			path.lineTo(xPos, bottomY);
			PathEffect pathEffect = new DashPathEffect(new float[] { 3, 3, 3, 3 }, 3);
			gridPaint.setPathEffect(pathEffect);
			canvas.drawPath(path, gridPaint);

			ChartPoint cp = new ChartPoint();
			cp.xPos = xPos;
			valueLabels.put(str, cp);
		}

		canvas.drawLine(chartStartX, chartBaseY, chartStartX, bottomY, textPaint);
		
		// Clips to the area between the axis and bottomY, so scrolled rows never draw over the
		// header or legend; restore below undoes it.
		canvas.save();
		Rect clip = new Rect(0, (int) chartBaseY, screenWidth, (int) bottomY);
		canvas.clipRect(clip);
		scrollY += scrollDelta;
		scrollDelta = 0;
		// Clamping keeps the first hour row from moving below the axis when dragging down.
		if (scrollY >= chartBaseY) {
			scrollY = chartBaseY;
		}

		// Ten hour rows fit in the visible height; yPerMin maps minutes within an hour to pixels.
		float yRange = (bottomY - chartBaseY) / 10;
		float yPerMin = ((float)yRange / 60);
		currentY = scrollY;

		// At least two records are needed to draw a line.
		if (batteryList != null && batteryList.size() > 1) {
			int n = 0;
			String old = "";
			String str;
			long startTime = batteryList.get(0).getTime();
			long endTime;
			int power;

			// First pass: each new hour key gets a row, with its tick, "HH:00" label and green
			// date in the left margin. A record with the same key as the one before shares that
			// row, so the records of one hour must be adjacent.
			for (int i = 0; i < batteryList.size(); i++) {
				BatteryBean b = batteryList.get(i);

				if (b != null) {
					int iCurrPower = b.getPower();
					if (iCurrPower > 100) {
						textPaint.setColor(Color.GREEN);
					} else {
						textPaint.setColor(Color.RED);
					}
					textPaint.setStrokeWidth(AppUtils.scalePixel(context, 5));
					str = b.getYear_month_day_hour();
					if (old == null || !old.equals(str)) {
						old = b.getYear_month_day_hour();
						String strDate = b.getClock();
						String strDay = b.getDate();
						if (strDate != null && !"".equals(strDate)) {
							ChartPoint cp = new ChartPoint();
							cp.yPos = currentY;
							timeSegments.put(b.getYear_month_day_hour(), cp);
							// The gap test below only fires when a record is older than the
							// previous one, so it assumes newest-first order.
							currentY += yRange;
							// a gap of more than an hour leaves an extra empty row
							if ((startTime - b.getTime()) > 3600000) {
								currentY += yRange;
							}
							startTime = b.getTime();
							textPaint.setColor(Color.WHITE);
							canvas.drawLine(chartStartX, currentY, 10 + chartStartX, currentY,
									textPaint);
							// Moves down half a line so the hour text centers on its tick; the
							// date is drawn one 13-size line lower.
							currentY += (float) (measureTextHeight(AppUtils.scaleFloat(context, 15)) / 2);
							canvas.drawText(strDate, (chartStartX - textPaint.measureText(strDate)) / 2,
									currentY, textPaint);
							textPaint.setColor(Color.GREEN);
							textPaint.setTextSize(AppUtils.scalePixel(context, 13));
							canvas.drawText(strDay, (chartStartX - textPaint.measureText(strDay)) / 2,
									currentY + measureTextHeight(AppUtils.scaleFloat(context, 13)), textPaint);
							textPaint.setTextSize(AppUtils.scalePixel(context, 15));
							n++;
							
							
						}
					} else {
						// startTime follows every record, so the gap is measured from the record
						// just before, not from the first record of the hour.
						startTime = b.getTime();
					}
				}
			}

			// Set when a point is above 100, so the next point at or below 100 is joined in green
			// from the last point drawn before the run.
			boolean shouldDrawSolidLine = false;
			BatteryBean prev = batteryList.get(0);
			BatteryBean next;

		
			// Second pass: joins each record to prev; the first iteration pairs record 0 with
			// itself.
			for (int i = 0; i < batteryList.size(); i++) {
				next = batteryList.get(i);

				startTime = prev.getTime();
				int startPower = prev.getPower();
				old = prev.getYear_month_day_hour();
				endTime = next.getTime();
				power = next.getPower();
				str = next.getYear_month_day_hour();

				float xStart = 0;
				float yStart = 0;
				float xEnd = 0;
				float yEnd = 0;

				// Every hour key must be in timeSegments; the first pass adds one for each
				// non-null record.
				ChartPoint cp = timeSegments.get(old);
				float zeroYPos = cp.yPos;
				long min = startTime / 1000 / 60;
				// Minute m lies (60 - m) minutes below the row top, so minute 15 is 45*yPerMin
				// down and later minutes sit higher.
				yStart = zeroYPos + (60 - min % 60) * yPerMin;
				// Example: power 57 picks the "50" tick and adds 7 tenths of a column; any value
				// above 100 goes half a column past the 100 tick.
				int iCurrPower = startPower / 10 * 10;
				if (iCurrPower > 100) {
					textPaint.setColor(Color.GREEN);
					cp = valueLabels.get("100");
					xStart = cp.xPos;
					xStart += xRange / 2;
				} else {
					textPaint.setColor(Color.RED);
					cp = valueLabels.get(String.valueOf(iCurrPower));
					xStart = cp.xPos;
					xStart += (startPower % 10) * ((float)xRange / 10);
				}

				zeroYPos = timeSegments.get(str).yPos;
				long endMin = endTime / 1000 / 60;
				yEnd = zeroYPos + (60 - endMin % 60) * yPerMin;
				iCurrPower = power / 10 * 10;
				if (iCurrPower > 100) {
					textPaint.setColor(Color.GREEN);
					cp = valueLabels.get("100");
					xEnd = cp.xPos;
					xEnd += xRange / 2;
					// A point above 100 draws nothing and leaves prev unchanged, so a run of such
					// points is bridged by one green line.
					shouldDrawSolidLine = true;
				} else {
					textPaint.setColor(Color.RED);
					cp = valueLabels.get(String.valueOf(iCurrPower));
					xEnd = cp.xPos;
					xEnd += (power % 10) * ((float)xRange / 10);
					if (shouldDrawSolidLine) {
						textPaint.setColor(Color.GREEN);
						shouldDrawSolidLine = false;

						canvas.drawLine(xStart, yStart, xEnd, yEnd, textPaint);
					} else {
						textPaint.setColor(Color.RED);

						// more than two hours between points: draw the segment dashed
						if (min - endMin > 120) {
							Path path = new Path();
							path.moveTo(xStart, yStart);
							path.lineTo(xEnd, yEnd);
							PathEffect pathEffect = new DashPathEffect(
									new float[] { 3, 3, 3, 3 }, 3);
							dashPaint.setPathEffect(pathEffect);
							canvas.drawPath(path, dashPaint);
						} else {
							canvas.drawLine(xStart, yStart, xEnd, yEnd, textPaint);
						}
					}

					prev = next;
				}
			}
		}

		canvas.restore();
		textPaint.setColor(Color.WHITE);
		// Time axis caption, centered under the vertical axis before chartStartX is reset.
		String str = "(" + timeLabel + ")";
		canvas.drawText(str, chartStartX - ((float)textPaint.measureText(str) / 2),
				bottomY + measureTextHeight(18), textPaint);
		// Restores the start x that the next pass expects before adding one column.
		chartStartX = chartLeft;
		drawLegend(canvas, bottomY + measureTextHeight(8));
		drawDescription(canvas, bottomY + measureTextHeight(30));

	}

	/**
	 * Replaces the whole list with list's elements and redraws; touch loading stays off until this
	 * has put at least one record into batteryList.
	 */
	public void setBatteryData(List<BatteryBean> list) {
		segments.clear();
		if (batteryList == null) {
			batteryList = new ArrayList<BatteryBean>();
		}
		batteryList.clear();
		batteryList.addAll(list);
		invalidate();
	}

	/**
	 * Looks up each record in the Power table by timestamp and current device id. Matches are
	 * removed from list, and the rest are converted and inserted in one transaction. list is
	 * changed in place, and handler relies on that to merge only new records.
	 */
	public void saveNewRecords(List<BatteryBean> list, Context context) {

		List<Power> powerList = new ArrayList<Power>();

		ArrayList<BatteryBean> remove = new ArrayList<BatteryBean>();
		List<?> result;
		for (int i = 0; i < list.size(); i++) {
			BatteryBean b = list.get(i);
			result = DBHelper
					.getInstance(context)
					.getDaoSession()
					.queryRaw(Power.class,
							"WHERE power_time = ? AND device_id = ?", String.valueOf(b.getTime()) , 
							String.valueOf(MemberSettingActivity.instance.device.getDeviceId()));
			if (result != null && result.size() > 0) {
				remove.add(b);
			} else {
				Power p = powerHelper.toPower(b);
				p.setDeviceId(MemberSettingActivity.instance.device.getDeviceId());
				powerList.add(p);
			}
		}
		if (powerList.size() > 0)
			DBHelper.getInstance(context)
					.insertInTx(powerList, Power.class);
		list.removeAll(remove);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		segments.clear();
		drawChart(canvas);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			touchDownX = event.getX();
			touchDownY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// Step since the last event; touchDownY moves forward so each move adds only its own
			// distance.
			float y = event.getY() - touchDownY;
			// Once paging has ended and the last row is already above the visible bottom, upward
			// drags are refused.
			if (y < 0 && !hasMoreData && currentY < screenHeight-headerHeight) {
				return false;
			}
			scrollDelta = y;

			touchDownY = event.getY();

			// Cleared so drawChart rebuilds them at the new scroll position.
			timeSegments.clear();
			valueLabels.clear();

			// Top load: runs when at the top, dragging down, and more than 1800 seconds have
			// passed since lastScrollTime. It returns before invalidate, so this drag step shows
			// on the redraw after the data arrives.
			long sec = (System.currentTimeMillis() - lastScrollTime) / 1000;
			if (scrollY >= chartBaseY && !loading  && scrollDelta >0 && sec > 1800
					&& batteryList != null && batteryList.size() > 0) {
				loading = true;
				long time = batteryList.get(0).getTime();
				int type = 0;
				loadPowerData(type, time);
				return true;
			} else if (currentY < screenHeight-headerHeight && !loading && scrollDelta < 0 && hasMoreData && batteryList != null && batteryList.size() > 0 ) {
				loading = true;
				long time = batteryList.get(batteryList.size()-1).getTime();
				int type = 1;
				loadPowerData(type, time);
				return true;
			}			
			
			invalidate();
		}
		return true;
	}

	/**
	 * Read once by getPowerDescription; 0 shows the unknown string.
	 */
	public void setLastChargeTime(long time) {
		lastChargeTime = time;
	}

	public void setPowerTime(long time) {
		powerTime = time;
	}
}
