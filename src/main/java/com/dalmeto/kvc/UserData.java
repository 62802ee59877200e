/*
 * Holds the credentials for one user and the keystore that goes with that user. The second
 * constructor splits one combined password string into the keystore password and the user
 * password.
 */
package com.dalmeto.kvc;

public class UserData
{
  public String userName;
  public String userPassword;
  public String keyStorePath;
  public String keyStorePassword;


  public UserData(String userName, String userPassword, String keyStorePath, String keyStorePassword)
  {
    this.userName = userName;
    this.userPassword = userPassword;
    this.keyStorePath = keyStorePath;
    this.keyStorePassword = keyStorePassword;
  }

  public UserData(String userName, String keyStorePath, String combinedPassword)
  {
    this.userName = userName;
    this.keyStorePath = keyStorePath;

    // die ersten zwei Zeichen geben die Laenge des Keystore-Passworts an
    int keyStorePasswordLength = Integer.valueOf(combinedPassword.substring(0, 2));

    // A two-digit decimal prefix gives the keystore password's length. For example,
    // "05abcdeuserpw" gives length 5, keystore password "abcde" and user password "userpw". A
    // prefix that is not a number, or a string shorter than the stated length, throws from valueOf
    // or substring.
    keyStorePassword = combinedPassword.substring(2, 2 + keyStorePasswordLength);
    userPassword = combinedPassword.substring(2 + keyStorePasswordLength);

  }
}
