package com.evtetec.dtss.unid;

import android.annotation.SuppressLint;
import android.os.Build;

/**
 * Android has a number of device-specific details we collected pointed to the device for the
 * purpose of hashing as an anonymous identifier.
 *
 */
@SuppressWarnings("WeakerAccess")
public final class DeviceDetails {

  /**
   * 21 = Android 5.0 Lollipop<br/>
   * 22 = Android 5.1 Lollipop<br/>
   * 23 = Android 6.0 Marshmallow<br/>
   * 24 = Android 7.0.0 Nougat<br/>
   * 25 = Android 7.1.1 Nougat<br/>
   * 26 = Android 8.0.0 Oreo
   *
   * See: http://developer.android.com/reference/android/os/Build.VERSION.html#SDK_INT
   */
  private int sdkInt;

  /**
   * hammerhead<br/>
   * shamu<br/>
   * bullhead<br/>
   * aosp_x86_64<br/>
   * e3544<br/>
   * e3583<br/>
   * e5530<br/>
   *
   * See: http://developer.android.com/reference/android/os/Build.html#BOOTLOADER
   */
  private String bootLoader;

  /**
   * 4.4.4_r1.1<br/>
   * MMB29K<br/>
   * MRA58K.E3544.061.D3544.G5.39<br/>
   * MRA58K.E3588.050.D3583.G5.35<br/>
   * MRA58K.G5530.061.D5530.G5.39<br/>
   * MRA58K.S5550.067.D5530.G5.60<br/>
   *
   * See: http://developer.android.com/reference/android/os/Build.html#DISPLAY
   */
  private String display;

  /**
   * hammerhead<br/>
   * shamu<br/>
   * bullhead<br/>
   * generic_x86_64<br/>
   * qcom<br/>
   *
   * See: http://developer.android.com/reference/android/os/Build.html#HARDWARE
   */
  private String hardware;

  /**
   * wpfh.mtv.corp.google.com<br/>
   * vpbs4.mtv.corp.google.com<br/>
   * vpeo2.mtv.corp.google.com<br/>
   * vpjb2.mtv.corp.google.com<br/>
   *
   * See: http://developer.android.com/reference/android/os/Build.html#HOST
   */
  private String host;

  /**
   * KOT49H<br/>
   * LCX74M<br/>
   * LMY47D<br/>
   * LRX21P<br/>
   * LWY90<br/>
   * MMB27D,LCX49C<br/>
   * MMB29K<br/>
   * MMB29M<br/>
   * MOB30F,LBX76S<br/>
   * MOB30L<br/>
   * MOB30R<br/>
   * MPE5.160424.003<br/>
   * MRA58K<br/>
   * MRA58K E3544.04.A.0.C5<br/>
   * MRA58K S5550.04.A.0.C5<br/>
   * MRA58K,E3588.04.A.0.C5<br/>
   * MRA58K,G5530.04.A.0.C5<br/>
   *
   * See: http://developer.android.com/reference/android/os/Build.html#ID
   */
  private String id;

  /**
   * Google<br/>
   * HTC<br/>
   * LGE<br/>
   * Samsung<br/>
   * unknown<br/>
   *
   * See: http://developer.android.com/reference/android/os/Build.html#MANUFACTURER
   */
  private String manufacturer;

  /**
   * Nexus 5<br/>
   * Nexus 5X<br/>
   * Nexus 6<br/>
   * Nexus 6P<br/>
   * SGH-M819N<br/>
   * SM-G510L<br/>
   * SM-G530T<br/>
   *
   * See: http://developer.android.com/reference/android/os/Build.html#MODEL
   */
  private String model;

  /**
   * bullhead<br/>
   * generic_x86_64<br/>
   * hammerhead<br/>
   * obake<br/>
   * serrano3gzc<br/>
   * serrano3gzm<br/>
   * shamu<br/>
   *
   * See: http://developer.android.com/reference/android/os/Build.html#PRODUCT
   */
  private String product;

  /**
   * Only populated below Sdk 26, where {@link Build#SERIAL} is still read.
   */
  private String serial;

  /**
   * 4.4.4<br/>
   * 6.0<br/>
   * 6.0.1<br/>
   * LMY48B<br/>
   * LRX22C<br/>
   * LRX22G<br/>
   * M4B30X<br/>
   * MMB29J<br/>
   * MRA58K<br/>
   * MRA58K.S5550.063.D5530.G5.55<br/>
   * MRA58K.S5550.066.D5530.G5.59<br/>
   * MRA58K.S5550.067.D5530.G5.60<br/>
   * MRA58K.S5550.067.D5530.G5.64<br/>
   * MRA58K.S5550.067.D5530.G5.66<br/>
   * MXB48T<br/>
   * NBD91F<br/>
   * NRD91D<br/>
   * OPR6.170309.015<br/>
   *
   * See: http://developer.android.com/reference/android/os/Build.VERSION.html#RELEASE
   */
  private String release;

  /**
   * Reads every value from android.os.Build once, at construction.
   */
  @SuppressLint("HardwareIds")
  DeviceDetails() {
    final int sdkInt = Build.VERSION.SDK_INT;
    this.release = Build.VERSION.RELEASE;
    this.sdkInt = Build.VERSION.SDK_INT;
    this.codeName = Build.VERSION.CODENAME;

    this.bootLoader = Build.BOOTLOADER;
    this.display    = Build.DISPLAY;
    this.hardware   = Build.HARDWARE;
    this.host       = Build.HOST;
    this.id         = Build.ID;
    this.manufacturer = Build.MANUFACTURER;
    this.model        = Build.MODEL;
    this.product      = Build.PRODUCT;
    // At SDK 26 and above serial stays null, and toString, equals and hashCode then treat it as
    // absent.
    if (sdkInt < Build.VERSION_CODES.O) {
      this.serial       = Build.SERIAL;
    }
  }

  /**
   * Official Android Code Names:<br/>
   * KitKat<br/>
   * KitKatWatch<br/>
   * Lollipop<br/>
   * LollipopMR1<br/>
   * M<br/>
   * N<br/>
   * Today is another day<br/>
   * Reserved<br/>
   * See: https://en.wikipedia.org/wiki/Android_(operating_system)
   *
   * Unofficial Code Names for Preview / Beta Releases:<br/>
   * O AOSP on bullhead<br/>
   * Oh oh? POR<br/>
   * OMR1 AOSP on bullhead<br/>
   * OMR2: AOSP on bullhead and axon7
   *
   * See: https://source.android.com/setup/start/build-numbers
   */
  private String codeName;

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    if (this.release != null)       { sb.append(this.release); }
    if (this.sdkInt > 0)            { sb.append(Integer.toString(this.sdkInt)); }
    if (this.codeName != null)      { sb.append(this.codeName); }
    if (this.bootLoader != null)    { sb.append(this.bootLoader); }
    if (this.display != null)       { sb.append(this.display); }
    if (this.hardware != null)      { sb.append(this.hardware); }
    if (this.host != null)          { sb.append(this.host); }
    if (this.id != null)            { sb.append(this.id); }
    if (this.manufacturer != null)  { sb.append(this.manufacturer); }
    if (this.model != null)         { sb.append(this.model); }
    if (this.product != null)       { sb.append(this.product); }
    if (this.serial != null)        { sb.append(this.serial); }
    return sb.toString();
  }

  /**
   * A null argument fails the instanceof check and yields false before the identity test. Hardware
   * is excluded from the comparison here, as it is in hashCode.
   */
  @Override
  public boolean equals(Object o) {
    // This is strict - if it's not the same class, it's not equal.
    if (!(o instanceof DeviceDetails)) { return false; }
    // If equality is based on a reference in memory, they are actually the same instance which
    // would make them equal.
    if (o == this) { return true; }

    DeviceDetails d = (DeviceDetails) o;

    // The serial may be null. If this.serial is not null then do a case insensitive comparison;
    // if it is null, they are the same only if d.serial is also null.
    boolean serialEquals = (this.serial != null ? this.serial.equalsIgnoreCase(d.serial) : d.serial
            == null);

    // All other values (except hardware) must be a case insensitive match for the other instance.
    return (eqIgnoreCase(this.release, d.release)             &&
            this.sdkInt == d.sdkInt                           &&
            eqIgnoreCase(this.codeName, d.codeName)           &&
            eqIgnoreCase(this.bootLoader, d.bootLoader)       &&
            eqIgnoreCase(this.display, d.display)             &&
            eqIgnoreCase(this.host, d.host)                   &&
            eqIgnoreCase(this.id, d.id)                       &&
            eqIgnoreCase(this.manufacturer, d.manufacturer)   &&
            eqIgnoreCase(this.model, d.model)                 &&
            eqIgnoreCase(this.product, d.product)             &&
            serialEquals);
  }

  /**
   * The hash is a plain sum, so field order does not matter and int overflow simply wraps. For
   * example, sdkInt 23 adds 23. Hardware is left out to match equals.
   */
  @Override
  public int hashCode() {
    // Develop this hash code based on each field's case-insensitive hash and accounting for nulls
    int result = hashIgnoreCase(this.release);
    result += this.sdkInt;
    result += hashIgnoreCase(this.codeName);
    result += hashIgnoreCase(this.bootLoader);
    result += hashIgnoreCase(this.display);
    result += hashIgnoreCase(this.host);
    result += hashIgnoreCase(this.id);
    result += hashIgnoreCase(this.manufacturer);
    result += hashIgnoreCase(this.model);
    result += hashIgnoreCase(this.product);
    result += hashIgnoreCase(this.serial);

    // constant seed (7 * 31) added to the field hash sum
    return 217 + result;
  }

  private static boolean eqIgnoreCase(String a, String b) {
    return a != null ? a.equalsIgnoreCase(b) : b == null;
  }

  private static int hashIgnoreCase(String s) {
    if (s == null) { return 0; }
    int h = 0;
    for (int i = 0; i < s.length(); i++) {
      h = 31 * h + Character.toLowerCase(Character.toUpperCase(s.charAt(i)));
    }
    return h;
  }

  public String getRelease() {
    return release;
  }
  /**
   * Setters are package-private, so only this package can replace values read from Build.
   */
  void setRelease(String release) {
    this.release = release;
  }

  public int getSdkInt() {
    return sdkInt;
  }
  void setSdkInt(int sdkInt) {
    this.sdkInt = sdkInt;
  }

  public String getCodeName() {
    return codeName;
  }
  void setCodeName(String codeName) {
    this.codeName = codeName;
  }

  public String getBootLoader() {
    return bootLoader;
  }
  void setBootLoader(String bootLoader) {
    this.bootLoader = bootLoader;
  }

  public String getDisplay() {
    return display;
  }
  void setDisplay(String display) {
    this.display = display;
  }

  public String getHardware() {
    return hardware;
  }
  void setHardware(String hardware) {
    this.hardware = hardware;
  }

  public String getHost() {
    return host;
  }
  void setHost(String host) {
    this.host = host;
  }

  public String getId() {
    return id;
  }
  void setId(String id) {
    this.id = id;
  }

  public String getManufacturer() {
    return manufacturer;
  }
  void setManufacturer(String manufacturer) {
    this.manufacturer = manufacturer;
  }

  public String getModel() {
    return model;
  }
  void setModel(String model) {
    this.model = model;
  }

  public String getProduct() {
    return product;
  }
  void setProduct(String product) {
    this.product = product;
  }

  public String getSerial() {
    return serial;
  }
  void setSerial(String serial) {
    this.serial = serial;
  }
}
