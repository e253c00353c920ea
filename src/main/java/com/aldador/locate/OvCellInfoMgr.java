/*
 * Reads cell data from the Android TelephonyManager and turns it into CellRecord entries. The
 * constructor looks up the telephony service once, and collectCells does all the work. It parses
 * MCC and MNC from the network operator string and reads the serving cell location, choosing GSM
 * or CDMA handling by phone type. It then walks getAllCellInfo and adds one record per WCDMA or
 * GSM entry, with its asu level. LTE, CDMA and other entries are skipped.
 */
package com.aldador.locate;

import android.content.Context;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;
import java.util.List;

public class OvCellInfoMgr {
    public static enum SimType
    {
        sim_type_error,
        sim_type_unknown,
        sim_type_china_unicom,
        sim_type_china_telecom,
        sim_type_china_mobile,
    }

    /**
     * Stays null when getSystemService returns null; collectCells then gives up at once.
     */
    TelephonyManager telephonyManager = null;
    Context context;

    public OvCellInfoMgr(Context context) {
        this.context = context;
        this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /*
                返回 null 表示获取失败.
                cell[0] 为当前接入的 cell (GSM, WCDMA, CDMA), 其 lac, cid 为接入的基站.
                cell[1:size()-1] 为 getAllCellInfo 得到的其他 GSM, WCDMA cell.
         */
    public ArrayList collectCells()
    {
        if (null == this.telephonyManager)
        {
            return null;
        }
        // The phone type decides which CellLocation subclass is expected and which radio label
        // every record gets.
        int iNetTypeCur = telephonyManager.getPhoneType();

        int cellPhoneMcc = 0;
        int cellPhoneMnc = 0;
        String operator = this.telephonyManager.getNetworkOperator();
        // The operator string holds the MCC in characters 0-2 and the MNC in 3-4, so "31026" gives
        // mcc 310 and mnc 26; any sixth character is not read.
        if (null == operator || operator.length() < 5)
        {
            return null;
        }
        // Non-digit characters make Integer.valueOf throw, which is treated as a failure just like
        // a short string.
        try
        {
            cellPhoneMcc = Integer.valueOf(operator.substring(0, 3));
            cellPhoneMnc = Integer.valueOf(operator.substring(3, 5));
        } catch (Exception e)
        {
            return null;
        }

        CellLocation cellLocationCur = null;
        // Any exception from the location query is swallowed, which leaves the value null so the
        // method returns null below.
        try
        {
            //# 当前接入的 lac, cid.
            cellLocationCur = this.telephonyManager.getCellLocation();
        } catch (Exception e)
        {
        }
        if (null == cellLocationCur)
        {
            return null;
        }

        int cellLac = -1;
        int cellId  = -1;
        String radioType = null;
        // A SIP phone type is read through GsmCellLocation like GSM but labelled "wcdma".
        if (iNetTypeCur == TelephonyManager.PHONE_TYPE_GSM
                || iNetTypeCur == TelephonyManager.PHONE_TYPE_SIP)
        {
            // A location of the wrong subclass for the phone type ends collection rather than
            // risking a bad cast.
            if (!(cellLocationCur instanceof GsmCellLocation))
            {
                return null;
            }
            GsmCellLocation cellLocationGsm = (GsmCellLocation) cellLocationCur;
            if (iNetTypeCur == TelephonyManager.PHONE_TYPE_GSM)
            {
                radioType = "gsm";
            }
            else
            {
                radioType = "wcdma";
            }

            cellId = cellLocationGsm.getCid();
            cellLac = cellLocationGsm.getLac();
        }
        else if (iNetTypeCur == TelephonyManager.PHONE_TYPE_CDMA)
        {
            if (!(cellLocationCur instanceof CdmaCellLocation))
            {
                return null;
            }

            CdmaCellLocation cellLocationCdma = (CdmaCellLocation) cellLocationCur;
            radioType = "cdma";
            cellId = cellLocationCdma.getBaseStationId();
            // For CDMA the network id fills the lac slot and the base station id fills the cid
            // slot.
            cellLac = cellLocationCdma.getNetworkId();
            //# CDMA 用 SID 代替 MNC.
            cellPhoneMnc = cellLocationCdma.getSystemId();
        }
        else
        {
            return null;
        }

        // Untyped list of CellRecord; the serving cell is always added first, so a non-null result
        // has at least one element.
        ArrayList cells = new ArrayList();
        CellRecord cellCur = new CellRecord(cellPhoneMcc, cellPhoneMnc, cellLac, cellId, radioType);
        cells.add(cellCur);

        List<CellInfo> cellInfoList = null;
        // If this query throws or returns null, the result holds only the serving cell.
        try
        {
            //# 获取所有 cell 的 info.
            cellInfoList = telephonyManager.getAllCellInfo();
        } catch (Exception e)
        {
        }

        if (null != cellInfoList)
        {
            //# 尝试获取信号强度.
            for (CellInfo cellInfo : cellInfoList)
            {
                // Defaults for one neighbour; only the WCDMA and GSM branches overwrite them
                // before a record is built.
                int iAsuLevel = 0;
                int cid = -1;
                int lac = 0;

                // LTE identity and signal are fetched and handed to discard, then the entry is
                // skipped with no record.
                if (cellInfo instanceof CellInfoLte)
                {
                    CellInfoLte info = (CellInfoLte) cellInfo;
                    CellIdentityLte cellIdentitylte = info.getCellIdentity();
                    CellSignalStrengthLte cellSignalStrengthlte = info.getCellSignalStrength();

                    LangUtil.discard(cellIdentitylte, cellSignalStrengthlte);
                    continue;
                } else if (cellInfo instanceof CellInfoWcdma)
                {
                    CellInfoWcdma info = (CellInfoWcdma) cellInfo;
                    CellIdentityWcdma cellIdentityWcdma = info.getCellIdentity();
                    CellSignalStrengthWcdma cellSignalStrengthcdma = info.getCellSignalStrength();
                    cid = cellIdentityWcdma.getCid();
                    lac = cellIdentityWcdma.getLac();
                    iAsuLevel = cellSignalStrengthcdma.getAsuLevel();
                } else if (cellInfo instanceof CellInfoCdma)
                {
                    CellInfoCdma info = (CellInfoCdma) cellInfo;
                    CellIdentityCdma cellIdentityCdma = info.getCellIdentity();
                    CellSignalStrengthCdma cellSignalStrengthcdma = info.getCellSignalStrength();

                    // CDMA neighbours are skipped the same way as LTE ones.
                    LangUtil.discard(cellIdentityCdma, cellSignalStrengthcdma);
                    continue;
                }
                else if (cellInfo instanceof CellInfoGsm)
                {
                    CellInfoGsm info = (CellInfoGsm) cellInfo;
                    CellIdentityGsm cellIdentityGsm = info.getCellIdentity();
                    CellSignalStrengthGsm cellSignalStrengthgsm = info.getCellSignalStrength();
                    cid = cellIdentityGsm.getCid();
                    lac = cellIdentityGsm.getLac();
                    iAsuLevel = cellSignalStrengthgsm.getAsuLevel();
                }
                else
                {
                    continue;
                }
                // The record takes mcc, mnc and radioType from the serving cell, not from this
                // entry's type, so on a CDMA phone a GSM entry is still labelled "cdma" and
                // carries the SID as its mnc.
                CellRecord cellR = new CellRecord(cellPhoneMcc, cellPhoneMnc, lac, cid, radioType);
                cellR.asuLevel = iAsuLevel;
                // Marks asuLevel as really read; the serving cell record keeps signalValid false
                // and asu 0.
                cellR.signalValid = true;
                cells.add(cellR);
            }
        }

        return cells;
    }
}
