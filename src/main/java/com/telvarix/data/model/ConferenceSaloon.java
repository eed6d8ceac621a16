/*
 * Plain holder pairing a saloon id with its number of schedules.
 */
package com.telvarix.data.model;

public class ConferenceSaloon {
    public int SaloonID;
    public int NumberOfSchedule;
}
