/*
 * Holds one history record's WH, Htime and mDate strings, all empty by default.
 */
package com.jalmetra.ecp.activity;

import java.io.Serializable;

public class HistoryInfo implements Serializable
{
    public String m_strWH="";
    public String m_strHtime="";
    public String m_strmDate="";
}
