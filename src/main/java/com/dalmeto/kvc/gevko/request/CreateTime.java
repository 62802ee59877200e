/*
 * Stores the moment of construction as the element text, as a UTC timestamp with milliseconds and
 * a literal Z suffix.
 */
package com.dalmeto.kvc.gevko.request;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlValue;

@XmlRootElement
public class CreateTime {
  @XmlValue
  private String currentTime;

  public CreateTime() {
    currentTime = getCurrentTime();
  }

  /**
   * Uses a new formatter on each call because SimpleDateFormat is not thread-safe; it returns the
   * current time, not the stored field.
   */
  public String getCurrentTime() {
    SimpleDateFormat formatting = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    formatting.setTimeZone(TimeZone.getTimeZone("UTC"));
    return formatting.format(new Date());
  }
}
