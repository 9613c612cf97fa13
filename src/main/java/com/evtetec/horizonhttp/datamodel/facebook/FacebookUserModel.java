/*
 * Holds a user profile whose fields are filled straight from JSON keys in snake case, such as
 * first_name and age_range. Callers read these fields through getters with camel-case names. Two
 * getters compute values: the birthday string becomes epoch seconds, and the minimum age is read
 * through the nested AgeRangeModel. Both return 0 instead of failing when the source data is
 * missing.
 */
package com.evtetec.horizonhttp.datamodel.facebook;

import com.evtetec.horizonhttp.datamodel.BaseModel;

import java.util.GregorianCalendar;

public class FacebookUserModel extends BaseModel {
    private String id;
    private String email;
    private String birthday;
    private String first_name;
    private String last_name;
    private String gender;
    private AgeRangeModel age_range;

    public String getEmail() {
        return email;
    }

    public String getBirthday() {
        return birthday;
    }
    /**
     * Expects the birthday as month/day/year, for example "03/15/1990", which gives month index 2,
     * day 15 and year 1990. The date is built at midnight in the default time zone, and the
     * milliseconds are divided by 1000 to give seconds. A value that does not split into three
     * parts returns 0; a part that is not a number makes Integer.parseInt throw
     * NumberFormatException.
     */
    public long getBirthdayAsEpochTime() {
        if(this.birthday == null || this.birthday.isEmpty()) {
            return 0;
        }
        GregorianCalendar calendar;
        String [] dateParts = this.birthday.split("/");
        if(dateParts.length == 3){
            int month = Integer.parseInt(dateParts[0]) - 1;
            int day = Integer.parseInt(dateParts[1]);
            int year = Integer.parseInt(dateParts[2]);
            calendar = new GregorianCalendar(year, month, day);
            return calendar.getTimeInMillis()/1000;
        }
        return 0;
    }
    public String getFirstName() {
        return first_name;
    }

    public String getLastName() {
        return last_name;
    }

    public String getGender() {
        return gender;
    }

    /**
     * Returns 0 when the age_range key was absent, and also when the nested range object is
     * missing.
     */
    public int getMinAge() {
        return age_range != null ? age_range.getMinAge() : 0;
    }
}
