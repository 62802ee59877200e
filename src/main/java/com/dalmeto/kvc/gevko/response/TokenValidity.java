package com.dalmeto.kvc.gevko.response;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Modell fuer die Gültigkeit eines Tokens.
 */
public class TokenValidity {

    private String created;
    private String expires;

    /**
     * Erstellt eine TokenValidity mit Created und Expires Attribut.
     * @param created Erstelldatum des Tokens
     * @param expires Ablaufdatum des Tokens
     */
    public TokenValidity(String created, String expires) {
        this.created = created;
        this.expires = expires;
    }

    /**
     * Liefert die Erstelldatum des Tokens.
     * @return Erstelldatum als String
     */
    public String getCreated() {
        return created;
    }

    /**
     * Liefert das Ablaufdatum des Tokens.
     * @return Gültigkeitsdatum als String
     */
    public String getExpires() {
        return expires;
    }

    /**
     * Prüft, ob der Token noch gültig ist.
     * @return true Token ist gültig, false ist ungültig
     */
    public Boolean isValid(){
        // 'Z' is a quoted literal, so the text is read in the JVM's local zone, not as UTC.
        SimpleDateFormat formatting = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        try {
            Date expireTime = formatting.parse(expires);
            // aktuelle Zeit um den Offset der lokalen Zeitzone (in ganzen Stunden) zuruecksetzen
            Calendar cal = Calendar.getInstance();
            TimeZone tz = cal.getTimeZone();
            // The raw offset leaves out daylight saving, and the division drops partial hours:
            // 19,800,000 ms gives 5.
            int offset = tz.getRawOffset();
            int offsetHours = offset / 1000 / 60 / 60;
            cal.add(Calendar.HOUR, -offsetHours);
            Date offsetDate = cal.getTime();
            // True only with more than 5 seconds left; an unparsable expires string yields false.
            if (expireTime.after(offsetDate)){
                long seconds = (expireTime.getTime() - offsetDate.getTime()) / 1000;
                if (seconds > 5){
                    return true;
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }
}
