package com.dalmeto.kvc.gevko.response;

import java.text.ParseException;
import java.text.SimpleDateFormat;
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
        // 'Z' is a quoted literal, so the zone is set explicitly: the text is read as UTC.
        SimpleDateFormat formatting = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        formatting.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date expireTime = formatting.parse(expires);
            Date now = new Date();
            // True only with more than 5 seconds left; an unparsable expires string yields false.
            if (expireTime.after(now)){
                long seconds = (expireTime.getTime() - now.getTime()) / 1000;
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
