/*
 * Stores, as the element text, a UTC timestamp two hours after construction, in the same
 * millisecond-and-Z format that CreateTime uses.
 */
package com.dalmeto.kvc.gevko.request;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlValue;

@XmlRootElement
public class ExpireTime {
  @XmlValue
  public String theTime;

  public ExpireTime() {
    this.theTime = this.getExpireTime();
  }

  /**
   * Reads the clock again on each call, so the result can differ from theTime; the day rolls over
   * as needed, for example 22:30 UTC becomes 00:30 UTC.
   */
  public String getExpireTime() {
    SimpleDateFormat formatting = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    formatting.setTimeZone(TimeZone.getTimeZone("UTC"));
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(new Date());
    calendar.add(Calendar.HOUR_OF_DAY, 2);
    return formatting.format(calendar.getTime());
  }
}
