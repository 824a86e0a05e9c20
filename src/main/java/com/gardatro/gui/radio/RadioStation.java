/*
 * Plain data holder for one saved radio stream: an id, a url and two name fields. The two-argument
 * constructor fills both the url and the name.
 */
package com.gardatro.gui.radio;

public class RadioStation
{
  private int radioStationId;
  private String radioStationName;
  private String url;
  private String name;


  public RadioStation() {}


  public RadioStation(String url, String name)
  {
    this.url = url;
    this.name = name;
    // The url is copied into radioStationName, so a new station starts with that field equal to
    // its url.
    setRadioStationName(url);
  }


  public int getRadioStationId()
  {
    return this.radioStationId;
  }


  public void setRadioStationId(int radioStationId)
  {
    this.radioStationId = radioStationId;
  }


  public String getUrl()
  {
    return this.url;
  }


  public String getName()
  {
    return this.name;
  }


  public void setName(String name)
  {
    this.name = name;
  }


  public String getRadioStationName()
  {
    return this.radioStationName;
  }


  public void setRadioStationName(String radioStationName)
  {
    this.radioStationName = radioStationName;
  }
}
