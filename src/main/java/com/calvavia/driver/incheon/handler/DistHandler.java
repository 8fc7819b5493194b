/*
 * Fetches a car route between two points on a background thread and scrapes its distance, time and
 * fare from the returned page, plus the path points when asked. Arguments arrive in one array: the
 * listener, a Byte code, then start and end coordinates as four Doubles. Each point is run through
 * TransCoord before it goes into the route query, and the page text is cut apart by fixed markers
 * and offsets. The result, a three-string array and a list of MapPoint, reaches the listener in
 * onPostExecute on the main thread.
 */
package com.calvavia.driver.incheon.handler;

import android.os.AsyncTask;
import android.util.Log;

import com.calvavia.driver.incheon.util.ResultListener;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import kr.hyosang.coordinate.CoordPoint;
import kr.hyosang.coordinate.TransCoord;

import net.daum.mf.map.api.MapPoint;

public class DistHandler extends AsyncTask<Object, Void, List<Object>> {

  private ResultListener listener = null;
  private byte      code       = 0;

  @Override
  protected List<Object> doInBackground(Object... objects) {
    // These casts sit outside the try, so arguments of the wrong type or count throw here instead
    // of falling back to the defaults.
    listener = (ResultListener)objects[0];
    code    = (Byte)objects[1];
    // Defaults for no page, or for what a page lacks.
    String[] result = {"0km", "0\ubd84", "0"};
    List<Object> tResult = new ArrayList<Object>();
    String RES;
    try {
      CoordPoint sPoint = TransCoord.getTransCoord(new CoordPoint((Double)objects[2], (Double)objects[3]), 5, 10);
      double sx = sPoint.x;
      double sy = sPoint.y;
      CoordPoint ePoint = TransCoord.getTransCoord(new CoordPoint((Double)objects[4], (Double)objects[5]), 5, 10);
      // The route.url system property replaces the base address when it is set; %f writes six
      // decimals using the default locale.
      String url = String.format(System.getProperty("route.url", "https://m.map.kakao.com/actions/carRoute") + "?sx=%f&sy=%f&ex=%f&ey=%f", sx, sy, ePoint.x, ePoint.y);
      Log.e("DAUM", "TPL URL :: "+url);
      HttpURLConnection mConnection = (HttpURLConnection)(new URL(url).openConnection());
      if(mConnection != null) {
        mConnection.setConnectTimeout(10000);
        mConnection.setUseCaches(false);
        // A response other than 200 leaves RES empty, so parsing is skipped and the defaults are
        // returned.
        if(mConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
          InputStream  mInputStream = mConnection.getInputStream();
          InputStreamReader mInputStreamReader = new InputStreamReader(mInputStream, "UTF-8");
          BufferedReader mBufferedReader=new BufferedReader(mInputStreamReader);
          StringBuilder mStringBuilder=new StringBuilder();
          while(true)
          {
            String res = mBufferedReader.readLine();
            if(res == null) break;
            mStringBuilder.append(res+"\n");
          }
          mBufferedReader.close();
          RES = mStringBuilder.toString();
        }
        else RES = "";
        mConnection.disconnect();
      }
      else RES = "";
    }
    catch(Exception e) {
      RES = "";
      Log.e("DAUM", Log.getStackTraceString(e));
    }

    List<MapPoint> list = new ArrayList<MapPoint>();
    // The check is > 0, not >= 0, so the marker must appear after the first character of the page.
    if(RES.indexOf("var info = {") > 0) {
      // A page that lacks one of the markers keeps the defaults for what it lacks.
      try {
        RES = RES.substring(RES.indexOf("var info = {"));
        // Each value is found by jumping a fixed count past its key and reading up to the next
        // quote: 12 fits "distance : '", 8 fits "time : '" and 12 fits "taxiFare : '"; only text
        // before the first closing brace is read for distance.
        String res = RES.substring(RES.indexOf("distance")+12, RES.indexOf("}"));
        result[0] = res.substring(0, res.indexOf("'"));
        res	= res.substring(res.indexOf("time")+8);
        result[1] = res.substring(0, res.indexOf("'"));
        res = res.substring(res.indexOf("taxiFare")+12);
        result[2] = res.substring(0, res.indexOf("'"));

        // Only code 1 collects path points; any other code returns an empty point list.
        if(code == 1) {
          // The path section runs from the idx : '1' marker to the first idx : '' marker, and the
          // +10 skips the nine-character marker plus one more character.
          res = RES.substring(RES.indexOf("idx : '1'")+10, RES.indexOf("idx : ''"));

          while(true) {
            // Each pass moves 10 characters past the next "points :" key and reads up to the next
            // "',"; a missing key or an empty value ends the loop.
            int j = res.indexOf("points :");
            if(j > 0) {
              res = res.substring(j+10);
              String RES2 = res.substring(0, res.indexOf("',"));
              if(RES2.trim().equals("")) break;
              Log.e("DIST", "RES2 :: "+RES2);
              // Points are separated by | and each one is x,y, so "1,2|3,4" yields two MapPoints
              // built from WCONG coordinates.
              String[] arList = RES2.split("[|]");
              for(String s : arList) {
                Log.e("DIST", "S :: "+s);
                String[] arS = s.split(",");
                Log.e("DIST", "ARS :: "+arS[0]+" // "+arS[1]);
                list.add(MapPoint.mapPointWithWCONGCoord(Double.parseDouble(arS[0]), Double.parseDouble(arS[1])));
              }
            }
            else break;
          }
        }
      }
      catch(Exception e) {
        // A parse failure keeps whatever strings and points were read before it and the defaults
        // for the rest.
        Log.e("DAUM", Log.getStackTraceString(e));
      }
    }
    Log.e("DISTHANDLER", result.toString());

    // The order is fixed: index 0 holds distance, time and fare, and index 1 holds the point list.
    tResult.add(result);
    tResult.add(list);
    return  tResult;
  }

  @Override
  protected void onPostExecute(List<Object> o) {
    super.onPostExecute(o);
    // Runs on the main thread, so the listener gets the list there.
    listener.onResult(o);
  }
}
