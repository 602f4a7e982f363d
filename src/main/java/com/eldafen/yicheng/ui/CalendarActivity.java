/*
 * Lets the user pick a check-in and a check-out day on a stack of month calendars, then returns
 * the stay's total price and night count to the calling activity. onCreate reads any saved range
 * from the "date" preferences and calls init, which builds the months listed by getDateList into
 * the LinearLayout and starts HotelMoneyTask. That task's worker thread fetches daily prices and
 * hands them back through the Handler to fill hotelmoneylist. Each day tap arrives at
 * onDaySelectListener: the first valid tap sets inday, a later tap sets outday, saves both, sums
 * the prices in between and finishes with RESULT_OK.
 */
package com.eldafen.yicheng.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldafen.yicheng.server.Server;
import com.eldafen.yicheng.R;
import com.eldafen.yicheng.bean.HotelMoney;
import com.eldafen.yicheng.view.MyCalendar;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//万年历view
@SuppressLint("SimpleDateFormat")
public class CalendarActivity extends Activity implements MyCalendar.OnDaySelectListener {
    /**
     * Holds the last MyCalendar built in init; each month gets its own instance, so after init
     * this refers only to the final month.
     */
    MyCalendar calendar;
    LinearLayout ll;
    String nowday;
    /**
     * Milliseconds in one day (86,400,000), used to turn a date difference into a day count in
     * onDaySelectListener.
     */
    long nd = 1000 * 24 * 60 * 60;
    Date date;
    /**
     * The "yyyy-MM-dd" formatter used for nowday, the tap checks and getDateList; it is created in
     * onCreate, so init and the listener rely on onCreate having run first.
     */
    SimpleDateFormat simpleDateFormat;
    /**
     * yearFormat and dayFormat give today's four-digit year and two-digit day, which getDateList
     * pastes into its month strings.
     */
    SimpleDateFormat yearFormat;
    SimpleDateFormat dayFormat;
    /**
     * Range saved by an earlier selection under the keys "dateIn" and "dateOut"; an empty string
     * means none was saved, and that is the test used before marking or clearing those days.
     */
    private String sp_inday;
    private String sp_outday;
    SharedPreferences sp;
    SharedPreferences.Editor editor;
    /**
     * Selection in progress during this visit, in "yyyy-MM-dd" form; inday is null or "" until the
     * first accepted tap, and a second tap on the same day empties it again.
     */
    private String inday;
    private String outday;
    /**
     * Night count between inday and outday as text; it stays null if hotelmoneylist is empty when
     * check-out is picked, because it is only assigned inside the price loop.
     */
    private String selectview_daynumber;

    /**
     * Created by createHandler on the main thread, so the messages and runnables that
     * HotelMoneyTask sends run on the UI thread.
     */
    private Handler handler;
    private String methodmoney = "getRatesCalculation"; //日历价格
    private String ids;
    /**
     * Running total of the nightly prices inside the chosen range; filled in onDaySelectListener
     * and sent back as the "Sum" extra.
     */
    private double sum=0;
    /**
     * The same list object is passed to every MyCalendar in init and is filled later by the
     * runnable HotelMoneyTask posts, so entries only appear after the fetch finishes.
     */
    private ArrayList<HotelMoney> hotelmoneylist = new ArrayList<HotelMoney>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calnedar);
        sp = getSharedPreferences("date", Context.MODE_PRIVATE);
        sp_inday = sp.getString("dateIn", "");
        sp_outday = sp.getString("dateOut", "");
        editor = sp.edit();
        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Today's date as text, the lower bound for selectable days; it is fixed when the activity
        // is created.
        nowday = simpleDateFormat.format(new Date());
        yearFormat = new SimpleDateFormat("yyyy");
        dayFormat = new SimpleDateFormat("dd");
        ll = (LinearLayout) findViewById(R.id.ll);
        if (getIntent() != null) {
            // The "ids" extra is sent to the server as the houseType parameter of the price query.
            ids = getIntent().getStringExtra("ids");
        }
        // The handler must exist before init starts the task that sends to it.
        createHandler();
        init();
    }

    /**
     * Starts the price fetch, then builds one MyCalendar per entry of getDateList, marks the saved
     * check-in and check-out days and registers this activity as the day listener. The fetch runs
     * in parallel, so the calendars are built while hotelmoneylist may still be empty.
     */
    private void init() {
        HotelMoneyTask moneytask = new HotelMoneyTask(methodmoney, ids);
        moneytask.execute();
        List<String> listDate = getDateList();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        for (int i = 0; i < listDate.size(); i++) {
            calendar = new MyCalendar(this,hotelmoneylist);
            calendar.setLayoutParams(params);
            Date date = null;
            try {
                date = new SimpleDateFormat("yyyy-MM").parse(listDate.get(i)); // 只取年月：下月没有今天这一日时不滚入再下一个月
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (!"".equals(sp_inday)) {
                calendar.setInDay(sp_inday);
            }
            if (!"".equals(sp_outday)) {
                calendar.setOutDay(sp_outday);
            }
            // setTheDay receives midnight on the first day of the month parsed above.
            calendar.setTheDay(date);
            calendar.setOnDaySelectListener(this);
            ll.addView(calendar);
        }
    }

    //此处监听的是DAY上的事件
    @SuppressLint({ "SimpleDateFormat", "ResourceAsColor" })
    @Override
    public void onDaySelectListener(View view, String ddate) {
        // Taps on days before today, or more than 28 days after it, are ignored: a day 29 days
        // ahead gives 29 > 28 and returns with no change. If parsing fails, the check is skipped
        // and the tap goes on.
        try {
            if (simpleDateFormat.parse(ddate).getTime() < simpleDateFormat.parse(nowday).getTime()
                    || (simpleDateFormat.parse(ddate).getTime() - simpleDateFormat.parse(nowday).getTime()) / nd > 28) {
                return;
            }
        } catch (ParseException e1) {
            e1.printStackTrace();
        }

        // Each tap first returns the cells held in MyCalendar.viewIn and viewOut to the unselected
        // look (white, black day number, empty label), but only when a range was loaded from the
        // preferences.
        if (!"".equals(sp_inday)) {
            MyCalendar.viewIn.setBackgroundColor(Color.WHITE);
            ((TextView) MyCalendar.viewIn.findViewById(R.id.tv_calendar_day)).setTextColor(Color.BLACK);
            ((TextView) MyCalendar.viewIn.findViewById(R.id.tv_calendar)).setText("");
        }
        if (!"".equals(sp_outday)) {
            MyCalendar.viewOut.setBackgroundColor(Color.WHITE);
            ((TextView) MyCalendar.viewOut.findViewById(R.id.tv_calendar_day)).setTextColor(Color.BLACK);
            ((TextView) MyCalendar.viewOut.findViewById(R.id.tv_calendar)).setText("");
        }
        String dateDay = ddate.split("-")[2];
        // 个位数日期去掉前导0，如09变成9
        if (Integer.parseInt(dateDay) < 10) {
            // For "01" to "09" the only zero is the leading one, so removing every "0" yields 1 to
            // 9; days 10, 20 and 30 never reach this line.
            dateDay = ddate.split("-")[2].replace("0", "");
        }
        TextView textDayView = (TextView) view.findViewById(R.id.tv_calendar_day);
        TextView textView = (TextView) view.findViewById(R.id.tv_calendar);
        TextView tv_money = (TextView)view.findViewById(R.id.tv_money);
        //选住的那一栏背景蓝色
        view.setBackgroundColor(Color.parseColor("#33B5E5"));
        textDayView.setTextColor(Color.WHITE);
        // The first accepted tap, or the first after a cancel, becomes check-in and gets the "入住"
        // label.
        if (inday == null || inday.equals("")) {
            textDayView.setText(dateDay);
            textView.setText("入住");
            inday = ddate;
        } else if (inday.equals(ddate)) {
            view.setBackgroundColor(Color.WHITE);
            textDayView.setText(dateDay);
            textDayView.setTextColor(Color.BLACK);
            textView.setText("");
            inday = "";
        } else {

            try {
                // A day earlier than check-in is refused: the colours set above are undone, a
                // toast is shown and inday stays unchanged.
                if (simpleDateFormat.parse(ddate).getTime() < simpleDateFormat.parse(inday).getTime()) {
                    view.setBackgroundColor(Color.WHITE);
                    textDayView.setTextColor(Color.BLACK);
                    Toast.makeText(CalendarActivity.this, "离开日期不能小于入住日期", Toast.LENGTH_SHORT).show();
                    return;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            textDayView.setText(dateDay);
            textView.setText("离开");
            // Any later day is accepted as check-out; the pair is committed to the preferences so
            // the next visit shows it.
            outday = ddate;
            editor.putString("dateIn", inday);
            editor.putString("dateOut", outday);
            editor.commit();
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            // Each price entry whose date falls in the half-open range from check-in up to but not
            // including check-out is added to sum. Check-in on the 10th and check-out on the 13th
            // add the prices of the 10th, 11th and 12th.
            for(int i=0;i<hotelmoneylist.size();i++){

                try {
                    Date indate = df.parse(inday);
                    Date outdate = df.parse(outday);
                    Date duringdate =df.parse(hotelmoneylist.get(i).getDate());
                    GregorianCalendar inCal = new GregorianCalendar();
                    GregorianCalendar outCal = new GregorianCalendar();
                    GregorianCalendar dayCal = new GregorianCalendar();
                    inCal.setTime(indate);
                    outCal.setTime(outdate);
                    dayCal.setTime(duringdate);

                    if(inCal.getTimeInMillis()<=dayCal.getTimeInMillis() && dayCal.getTimeInMillis()<outCal.getTimeInMillis()){
                        String mon = hotelmoneylist.get(i).getPrice();
                        sum +=Double.parseDouble(mon);
                    }
                    // The night count does not depend on i: (13th − 10th) in milliseconds /
                    // 86,400,000 gives 3. It is recomputed on every pass and the last value is
                    // kept.
                    long dateNum = (outCal.getTimeInMillis()-inCal.getTimeInMillis())/(24*3600*1000);
                    //入住到离开的天数
                    selectview_daynumber = Long.toString(dateNum);

                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }

            // Double.toString gives text such as "450.0"; the caller receives it as "Sum" together
            // with both dates and the night count, and then this activity closes.
            String str = Double.toString(sum);
            Intent it = new Intent();
            it.putExtra("Sum", str);//第一个参数是字符串用于标识属性（键值形式）。第二个参数是属性值。
            it.putExtra("inday",inday);
            it.putExtra("outday",outday);
            it.putExtra("selectview_daynumber",selectview_daynumber);
            setResult(RESULT_OK, it);
            finish();

        }
    }

    @SuppressLint("SimpleDateFormat")
    public List<String> getDateList() {
        List<String> listDate = new ArrayList<String>();

        Date date = new Date();
        // MM属性值为0至11
        int nowMon = date.getMonth() + 1;

        String yy = yearFormat.format(date);
        String dd = dayFormat.format(date);
        if (nowMon == 9) {
            // 获取当前完整日期（如2012-07-09）格式
            listDate.add(simpleDateFormat.format(date));
            listDate.add(yy + "-10-" + dd);
            listDate.add(yy + "-11-" + dd);
            // 当天为1号时不再添加最后一个月
            if (!dd.equals("01"))
                listDate.add(yy + "-12-" + dd);
        } else if (nowMon == 10) {
            listDate.add(yy + "-10-" + dd);
            listDate.add(yy + "-11-" + dd);
            listDate.add(yy + "-12-" + dd);
            if (!dd.equals("01"))
                listDate.add((Integer.parseInt(yy) + 1) + "-01-" + dd);

        } else if (nowMon == 11) {
            listDate.add(yy + "-11-" + dd);
            // 到12月份
            listDate.add(yy + "-12-" + dd);
            // 由于超过当前年份，则直接加一
            listDate.add((Integer.parseInt(yy) + 1) + "-01-" + dd);
            if (!dd.equals("01"))
                listDate.add((Integer.parseInt(yy) + 1) + "-02-" + dd);

        } else if (nowMon == 12) {
            listDate.add(yy + "-12-" + dd);
            listDate.add((Integer.parseInt(yy) + 1) + "-01-" + dd);
            listDate.add((Integer.parseInt(yy) + 1) + "-02-" + dd);
            if (!dd.equals("01"))
                listDate.add((Integer.parseInt(yy) + 1) + "-03-" + dd);
        }else{
            // Months 1 to 8 use getMon to pad the number, so month 8 plus one becomes "09".
            listDate.add(yy + "-" + getMon(nowMon) + "-" + dd);
            if(!dd.equals("01"))
                listDate.add(yy+"-"+getMon(nowMon+1)+"-"+dd);
        }
        return listDate;
    }
    /**
     * Pads a month number to two digits: 3 gives "03" and 11 gives "11".
     */
    public String getMon(int mon){
        String month;
        if(mon < 10){
            month = "0"+mon;
        }else{
            month = mon+"";
        }
        return month;
    }



    /**
     * 为此Activity创建Handler,方便信息处理
     */
    private void createHandler() {
        // Message what 0, sent by HotelMoneyTask when errorCode is not 1, shows the network-error
        // toast; other codes are ignored.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Task传回错误信息
                    case 0:
                        Toast.makeText(CalendarActivity.this, "网络异常", 2000).show();
                        break;

                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Fetches the daily room prices for one house type on a background thread and delivers them to
     * hotelmoneylist through handler.
     */
    class HotelMoneyTask implements Runnable {
        String url = null;

        // 任务启动时所需参数初始化
        public HotelMoneyTask(String method,String houseType) {
            // With the arguments from init the query is "?getRatesCalculation&houseType=" followed
            // by ids, so the method name is sent as a bare parameter with no value.
            url = Server.HOST + "/3H_Android_Service/android.action?" + method + "&houseType=" + houseType;

            Log.i("---------------------", "----------------url-----------" + url);
        }

        // 启动任务的唯一方法
        public void execute() {
            // Each call starts a new thread that runs run().
            Thread t = new Thread(this);
            t.start();
        }

        @Override
        public void run() {
            // Runs off the main thread; the network call blocks until a response arrives or an
            // exception is thrown.
            String strResult = connServerForResult(url);
            parseJsonMulti(strResult);
        }

        // 将json串在客户端解析出来
        private void parseJsonMulti(String strResult) {

            try {
                JSONObject jsonObject = new JSONObject(strResult);
                // errorCode is cast to Integer, so the field must be a JSON integer, and 1 means
                // success. An empty string from connServerForResult makes the JSONObject
                // constructor throw, which lands in the catch below, so no toast is shown.
                int errorCode = (Integer) jsonObject.get("errorCode");
                if (errorCode != 1) {
                    Message msg = new Message();
                    msg.what = 0;
                    handler.sendMessage(msg);
                } else {
                    JSONArray arrayadList = (JSONArray) jsonObject.get("priceslist");
                    // The list is built on the worker thread and handed over whole, so
                    // hotelmoneylist itself is only changed on the main thread, where
                    // onDaySelectListener reads it.
                    final ArrayList<HotelMoney> page = new ArrayList<HotelMoney>();
                    if(arrayadList!=null){
                        for(int i =0;i<arrayadList.length();i++){
                            HotelMoney htel = new  HotelMoney();
                            // The "price" and "date" strings of each element become one
                            // HotelMoney; the date must be in the "yyyy-MM-dd" form that
                            // onDaySelectListener parses.
                            JSONObject jsonObj = (JSONObject)arrayadList.opt(i);
                            if(jsonObj.getString("price")!= null){
                                String price = jsonObj.getString("price").toString();
                                htel.setPrice(price);
                            }
                            if(jsonObj.getString("date")!= null){
                                String date = jsonObj.getString("date").toString();
                                htel.setDate(date);
                            }
                            page.add(htel);
                        }

                    }
                    // 在主线程把房价交给日历
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            hotelmoneylist.addAll(page);
                        }
                    });
                }
            } catch (JSONException e) {
                System.out.println("Jsons parse error !");
                e.printStackTrace();
            }
        }

        // 回传解析出的json字符串
        private String connServerForResult(String strUrl) {
            // Returns the response body only for HTTP 200; any other status, or a protocol or I/O
            // error, gives the empty string.
            HttpGet httpRequest = new HttpGet(strUrl);

            String strResult = "";
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpResponse httpResponse = httpClient.execute(httpRequest);

                if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    strResult = EntityUtils.toString(httpResponse.getEntity());
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return strResult;
        }
    }
}
