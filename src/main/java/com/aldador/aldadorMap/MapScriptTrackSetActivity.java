/*
 * Lays out the commands of a map script on timeline tracks and writes each placement back to the
 * native command store. On create, each command in MapScriptSetActivity.cmdArray is read into the
 * matching LabelBox of the shared keyFrames list. Its start (left), end (top) and keep (scaleX)
 * become seconds, and its track ID is held in textColor. The boxes are then grouped per track so
 * no two overlap in time, and the flattened list goes to the ZFTimeLine view. Each placement
 * change passes through saveKeyFrame, which turns seconds back into the command's millisecond
 * fields, saves it through JNIOMapSrv and replaces the entry in cmdArray. Most state is static and
 * shared with other classes, so keyFrames must be filled, index-aligned with cmdArray, before
 * onCreate runs; leaving through back or the left button publishes the track list to
 * MapScriptSetActivity.trackArray when anything changed.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;

import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class MapScriptTrackSetActivity extends ImmersiveBaseActivity implements View.OnClickListener {

    ZFTimeLine timeLine; //时间轴
    /**
     * Static so the static updateTimeLabel can write to it.
     */
    static TextView timeText;
    /**
     * The same ten command types that saveKeyFrame and loadKeyFrame branch on.
     */
    int[] cmdTypes = {JNIODef.MAP_SCRIPT_CMD_MV_LL, JNIODef.MAP_SCRIPT_CMD_TRACK_ANIMATE_PLAY, JNIODef.MAP_SCRIPT_CMD_TEXT_ANIMATE_POP,
            JNIODef.MAP_SCRIPT_CMD_TIME_TEXT, JNIODef.MAP_SCRIPT_CMD_MAP_ANIMATE, JNIODef.MAP_SCRIPT_CMD_ATTA_AUDIO,
            JNIODef.MAP_SCRIPT_CMD_ATTA_VIDEO, JNIODef.MAP_SCRIPT_CMD_ATTA_IMG, JNIODef.MAP_SCRIPT_CMD_EMPTY, JNIODef.MAP_SCRIPT_CMD_MAP2_ANIMATE};
    /**
     * Shared LabelBox list: style is the command ID, timeStamp the native command pointer,
     * left/top the start/end in seconds, textColor the track ID (0 means no track yet), and
     * iconIndex the box's slot in MapScriptSetActivity.cmdArray.
     */
    static ArrayList keyFrames;
    /**
     * Length of cmdArray, passed as the array size to each native edit and refreshed from the
     * array each native call returns.
     */
    static int cmdCount;
    static boolean hasOption = false;
    public static int trackCounter;
    /**
     * Ordered track list; rebuilt in onCreate, set to null in onDestroy and published by
     * saveAndFinish.
     */
    static ArrayList tracks = new ArrayList();
    /**
     * Index into keyFrames of the box whose command is being edited; -1 means none, and
     * onActivityResult resets it after use.
     */
    public static int selectedIndex = -1;
    /**
     * Set by every save, delete or new track; saveAndFinish only publishes tracks when it is true.
     */
    static boolean modified = false;
    /**
     * Track key string to that track's boxes sorted by time; insertion order sets the order of the
     * flattened keyFrames. insertKeyFrame keys by "iTrak" plus the ID, groupKeyFramesByTrack and
     * placeInNewTrack by the plain decimal ID.
     */
    LinkedHashMap trackGroups = new LinkedHashMap();
    /**
     * Command ID as a decimal string to the boxes of that type, in load order; filled by
     * loadKeyFrame when addToGroup is true.
     */
    LinkedHashMap cmdGroups = new LinkedHashMap();
    int trackCount = 0;

    /**
     * Track ID insertKeyFrame gives an unassigned box while newTrackFlag is set; moves up as boxes
     * are pushed onto later tracks.
     */
    int nextTrackId = 1;
    float maxTime = 0;
    /**
     * Largest track ID seen; placeInNewTrack gives each new track ++maxTrackId so IDs don't
     * collide.
     */
    int maxTrackId = 1;
    /**
     * Set by insertKeyFrame when a box of another type opened a new track, cleared when a box
     * joins a group of its own type.
     */
    boolean newTrackFlag = false;
    /**
     * Command type to the first track ID that received a box of that type, so later unassigned
     * boxes of the type start there.
     */
    LinkedHashMap typeTrackIds = new LinkedHashMap();

    TopBarViews viewHolder;

    /**
     * For each track in order, makes an empty group under its decimal ID and fills it with the
     * boxes already carrying that ID through tryAddToTrack, without saving. Boxes with track 0 are
     * skipped here and later handed to placeInNewTrack. A box that tryAddToTrack rejects goes into
     * no group.
     */
    private void groupKeyFramesByTrack() {
        int i = 0;
        Object[] tracksCopy = tracks.toArray();
        for (Object obj : tracksCopy) {
            VcMapScriptTrack track = (VcMapScriptTrack) obj;
            ArrayList keyFrameList = new ArrayList();
            trackGroups.put(StringRes.format("%d", track.dwTrackID), keyFrameList);
            for (i = 0; i < keyFrames.size(); i++) {
                if (((LabelBox) keyFrames.get(i)).textColor == 0) {
                    continue;
                }
                if (((LabelBox) keyFrames.get(i)).textColor == track.dwTrackID) {
                    tryAddToTrack(keyFrameList, ((LabelBox) keyFrames.get(i)), i, false);
                }
            }
        }
    }

    /**
     * Removes the command behind the chosen box from cmdArray and adopts the given list as the
     * shared keyFrames. Every other box with a higher iconIndex moves down one so it still names
     * its cmdArray slot. For example, deleting index 2 of five turns indices 3 and 4 into 2 and 3.
     * The box itself stays in the list here.
     */
    public static void deleteKeyFrame(int selectedIndex, ArrayList keyFrames) {
        modified = true;
        MapScriptTrackSetActivity.keyFrames = keyFrames;
        // The native call takes an index array plus a count, so the single index is wrapped with
        // count 1.
        int[] list = new int[]{((LabelBox) keyFrames.get(selectedIndex)).iconIndex};
        for (int i = 0; i < MapScriptTrackSetActivity.keyFrames.size(); i++) {
            if (i == selectedIndex) {
                continue;
            }
            if (((LabelBox) MapScriptTrackSetActivity.keyFrames.get(i)).iconIndex > ((LabelBox) MapScriptTrackSetActivity.keyFrames.get(selectedIndex)).iconIndex) {
                ((LabelBox) MapScriptTrackSetActivity.keyFrames.get(i)).iconIndex--;
            }
        }
        MapScriptSetActivity.cmdArray = JNIOMapSrv.DelMapScriptCmdByIndex(MapScriptSetActivity.cmdArray, cmdCount, list, 1);
        cmdCount = MapScriptSetActivity.cmdArray.length;
    }

    /**
     * Position in tracks of the track with this ID. An unknown ID yields the last position (-1
     * when tracks is empty), which makes placeInNewTrack append.
     */
    static int findTrackIndex(int id) {
        int index = -1;
        for (int i = 0; i < tracks.size(); i++) {
            if (((VcMapScriptTrack) tracks.get(i)).dwTrackID == id) {
                index = i;
                break;
            }
        }
        if (index == -1) {
            return tracks.size() - 1;
        }
        return index;
    }


    /**
     * Writes box i back to its command; an index past the end does nothing. The command is read
     * through timeStamp, iStartMsec is set from left, and the length field is derived from top.
     * For move, empty, audio and video it is end minus start. For play, text pop, map, image and
     * time text the keep time is also taken off. For example, left 2.5, top 7.0 and nKeepMsec 1000
     * give start 2500 and duration 7000-2500-1000 = 3500. The result is then saved natively and
     * swapped into cmdArray.
     */
    public static void saveKeyFrame(int i) {
        if (i < keyFrames.size()) {
            modified = true;
            long dwDst = 0;
            long startTimeMSecond = (int) (((LabelBox) keyFrames.get(i)).left * 1000);
            ((LabelBox) keyFrames.get(i)).selected = false;
            if (((LabelBox) keyFrames.get(i)).style == JNIODef.MAP_SCRIPT_CMD_MV_LL) {
                VcMscMvLl dstCmd = JNIOCommon.GetMscMvLl(((LabelBox) keyFrames.get(i)).timeStamp);
                dstCmd.iStartMsec = startTimeMSecond;
                dstCmd.iJumpMsec = (long) (((LabelBox) keyFrames.get(i)).top * 1000) - dstCmd.iStartMsec;
                dwDst = JNIOCommon.GetDstCmd(((LabelBox) keyFrames.get(i)).style, dstCmd);
            } else if (((LabelBox) keyFrames.get(i)).style == JNIODef.MAP_SCRIPT_CMD_EMPTY) {
                VcMscEmpty dstCmd = JNIOCommon.GetMscEmpty(((LabelBox) keyFrames.get(i)).timeStamp);
                dstCmd.iStartMsec = startTimeMSecond;
                dstCmd.iRunMsec = (long) (((LabelBox) keyFrames.get(i)).top * 1000) - dstCmd.iStartMsec;
                dwDst = JNIOCommon.GetDstCmd(((LabelBox) keyFrames.get(i)).style, dstCmd);
            } else if (((LabelBox) keyFrames.get(i)).style == JNIODef.MAP_SCRIPT_CMD_TRACK_ANIMATE_PLAY) {
                VcMscTrackAnimatePlay dstCmd = JNIOCommon.GetMscTrackAnimatePlay(((LabelBox) keyFrames.get(i)).timeStamp);
                dstCmd.iStartMsec = startTimeMSecond;
                dstCmd.nDurationMsec = (long) (((LabelBox) keyFrames.get(i)).top * 1000) - dstCmd.iStartMsec - dstCmd.nKeepMsec;
                dwDst = JNIOCommon.GetDstCmd(((LabelBox) keyFrames.get(i)).style, dstCmd);
            } else if (((LabelBox) keyFrames.get(i)).style == JNIODef.MAP_SCRIPT_CMD_TEXT_ANIMATE_POP) {
                VcMscTextAnimatePop dstCmd = JNIOCommon.GetMscTextAnimatePop(((LabelBox) keyFrames.get(i)).timeStamp);
                // Keeps the number of animation cycles per run when the length changes. cycleTime
                // is the old duration over the old cycle, and the new cycle is the new duration
                // over it. For example, duration 4000 with cycle 1000 is 4 cycles; a new duration
                // of 6000 gives cycle 1500. When neither the cycle nor the duration is positive,
                // cycleTime stays 1.
                double cycleTime = 1.0;
                long aniCycle = dstCmd.nAniCycleMsec;
                if ((aniCycle == 0 ? dstCmd.nDurationMsec : aniCycle) > 0) {
                    cycleTime = dstCmd.nDurationMsec * 1.0 / aniCycle;
                }
                dstCmd.iStartMsec = startTimeMSecond;
                dstCmd.nDurationMsec = (long) (((LabelBox) keyFrames.get(i)).top * 1000) - dstCmd.iStartMsec - dstCmd.nKeepMsec;
                dstCmd.nAniCycleMsec = (long) (dstCmd.nDurationMsec / cycleTime);
                dwDst = JNIOCommon.GetDstCmd(((LabelBox) keyFrames.get(i)).style, dstCmd);

            } else if (((LabelBox) keyFrames.get(i)).style == JNIODef.MAP_SCRIPT_CMD_MAP_ANIMATE) {
                VcMscMapAnimate dstCmd = JNIOCommon.GetMscMapAnimate(((LabelBox) keyFrames.get(i)).timeStamp);
                double cycleTime = 1.0;
                long aniCycle = dstCmd.nAniCycleMsec;
                if ((aniCycle == 0 ? dstCmd.nDurationMsec : aniCycle) > 0) {
                    cycleTime = dstCmd.nDurationMsec * 1.0 / aniCycle;
                }
                dstCmd.iStartMsec = startTimeMSecond;
                dstCmd.nDurationMsec = (long) (((LabelBox) keyFrames.get(i)).top * 1000) - dstCmd.iStartMsec - dstCmd.nKeepMsec;
                dstCmd.nAniCycleMsec = (long) (dstCmd.nDurationMsec / cycleTime);
                dwDst = JNIOCommon.GetDstCmd(((LabelBox) keyFrames.get(i)).style, dstCmd);

            } else if (((LabelBox) keyFrames.get(i)).style == JNIODef.MAP_SCRIPT_CMD_ATTA_AUDIO) {
                VcMscAttaAudio dstCmd = JNIOCommon.GetMscAttaAudio(((LabelBox) keyFrames.get(i)).timeStamp);
                dstCmd.iStartMsec = startTimeMSecond;
                dstCmd.nDurationMsec = (long) (((LabelBox) keyFrames.get(i)).top * 1000) - dstCmd.iStartMsec;
                dwDst = JNIOCommon.GetDstCmd(((LabelBox) keyFrames.get(i)).style, dstCmd);

            } else if (((LabelBox) keyFrames.get(i)).style == JNIODef.MAP_SCRIPT_CMD_ATTA_VIDEO) {
                VcMscAttaVideo dstCmd = JNIOCommon.GetMscAttaVideo(((LabelBox) keyFrames.get(i)).timeStamp);
                dstCmd.iStartMsec = startTimeMSecond;
                dstCmd.nDurationMsec = (long) (((LabelBox) keyFrames.get(i)).top * 1000) - dstCmd.iStartMsec;
                dwDst = JNIOCommon.GetDstCmd(((LabelBox) keyFrames.get(i)).style, dstCmd);

            } else if (((LabelBox) keyFrames.get(i)).style == JNIODef.MAP_SCRIPT_CMD_ATTA_IMG) {
                VcMscAttaImg dstCmd = JNIOCommon.GetMscAttaImg(((LabelBox) keyFrames.get(i)).timeStamp);
                // Here a zero cycle is treated as one cycle over the whole duration, so cycleTime
                // is 1 and the new cycle equals the new duration.
                double cycleTime = 1.0;
                long aniCycle = dstCmd.nAniCycleMsec;
                if (aniCycle == 0) aniCycle = dstCmd.nDurationMsec;
                if (aniCycle > 0) {
                    cycleTime = dstCmd.nDurationMsec * 1.0 / aniCycle;
                }
                dstCmd.iStartMsec = startTimeMSecond;
                dstCmd.nDurationMsec = (long) (((LabelBox) keyFrames.get(i)).top * 1000) - dstCmd.iStartMsec - dstCmd.nKeepMsec;
                dstCmd.nAniCycleMsec = (long) (dstCmd.nDurationMsec / cycleTime);
                dwDst = JNIOCommon.GetDstCmd(((LabelBox) keyFrames.get(i)).style, dstCmd);

            } else if (((LabelBox) keyFrames.get(i)).style == JNIODef.MAP_SCRIPT_CMD_TIME_TEXT) {
                VcMscTimeText dstCmd = JNIOCommon.GetMscTimeText(((LabelBox) keyFrames.get(i)).timeStamp);
                dstCmd.iStartMsec = startTimeMSecond;
                dstCmd.nDurationMsec = (long) (((LabelBox) keyFrames.get(i)).top * 1000) - dstCmd.iStartMsec - dstCmd.nKeepMsec;
                dwDst = JNIOCommon.GetDstCmd(((LabelBox) keyFrames.get(i)).style, dstCmd);

            } else if (((LabelBox) keyFrames.get(i)).style == JNIODef.MAP_SCRIPT_CMD_MAP2_ANIMATE) {
                // Only the start moves for this type; its length is not written back from top.
                VcMscMap2Animate dstCmd = JNIOCommon.GetMscMap2Animate(((LabelBox) keyFrames.get(i)).timeStamp);
                dstCmd.iStartMsec = startTimeMSecond;
                dwDst = JNIOCommon.GetDstCmd(((LabelBox) keyFrames.get(i)).style, dstCmd);

            }
            JNIOMapSrv.DbSaveMapScriptCmd(((LabelBox) keyFrames.get(i)).style, dwDst);
            // The track ID is put on the array entry before EditMemItem so the edited array
            // carries the box's current track.
            MapScriptSetActivity.cmdArray[((LabelBox) keyFrames.get(i)).iconIndex].dwTrackID = ((LabelBox) keyFrames.get(i)).textColor;
            VcMapScriptCmd[] cmdList = JNIOmShare.EditMemItem(MapScriptSetActivity.cmdArray, cmdCount, ((LabelBox) keyFrames.get(i)).iconIndex, ((LabelBox) keyFrames.get(i)).style, dwDst);
            // On a non-null result, the new array is adopted and timeStamp is re-pointed at the
            // entry's new pCmdArgv so later reads use the edited command.
            if (cmdList != null) {
                MapScriptSetActivity.cmdArray = cmdList;
                ((LabelBox) keyFrames.get(i)).timeStamp = MapScriptSetActivity.cmdArray[((LabelBox) keyFrames.get(i)).iconIndex].pCmdArgv;
                cmdCount = MapScriptSetActivity.cmdArray.length;
            }
        }
    }

    /**
     * Shows both times in seconds as HH:MM:SS.mmm. For example, 3725.5 gives 01:02:05.500
     * (3725/3600 = 1 hour, 3725/60%60 = 2 minutes, 3725%60 = 5 seconds, 0.5*1000 = 500 ms). Hours
     * are not wrapped.
     */
    public static void updateTimeLabel(float current, float total) {
        String curStr;
        String totalStr;
        int hour = (int) current / 3600;
        int minute = (int) current / 60 % 60;
        int second = (int) current % 60;
        int millisecond = (int) ((current - (int) current) * 1000);
        curStr = StringRes.format("%02d:%02d:%02d.%03d", hour, minute, second, millisecond);
        hour = (int) total / 3600;
        minute = (int) total / 60 % 60;
        second = (int) total % 60;
        millisecond = (int) ((total - (int) total) * 1000);
        totalStr = StringRes.format("%02d:%02d:%02d.%03d", hour, minute, second, millisecond);

        String strText = StringRes.format("%s/%s", curStr, totalStr);
        UiHelper.setTextIfChanged(timeText, strText);
    }

    /**
     * Sets the title and right button text from translated strings.
     */
    void updateTitles() {
        String strTmp;

        strTmp = StringRes.translate("\u52a8\u753b\u8f68\u9053\u8bbe\u7f6e");
        UiHelper.setTextIfChanged(viewHolder.titleText, strTmp);

        strTmp = StringRes.translate("\u786e\u5b9a");
        UiHelper.setTextIfChanged(viewHolder.rightButton, strTmp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.map_script_track_set);

        viewHolder = new TopBarViews(this);
        timeLine = findViewById(ViewIds.timeLine);
        timeText = findViewById(ViewIds.textView_time);

        updateTitles();

        // Static flags outlive the activity, so they are reset on each entry.
        modified = false;
        viewHolder.setClickListeners(this, false);
        nextTrackId = 1;
        tracks = new ArrayList();
        hasOption = oFun.hasOption(this);
        // Nothing to lay out, so the screen closes at once.
        if (MapScriptTrackSetActivity.keyFrames == null || MapScriptTrackSetActivity.keyFrames.isEmpty()) {
            finish();
        } else {
            // A local that shadows the field; it becomes true when any command has no track yet
            // (ID 0), and that also marks the screen modified so the new layout gets published.
            boolean newTrackFlag = false;
            for (int i = 0; i < MapScriptTrackSetActivity.keyFrames.size(); i++) {
                ((LabelBox) MapScriptTrackSetActivity.keyFrames.get(i)).textColor = MapScriptSetActivity.cmdArray[i].dwTrackID;
                loadKeyFrame(MapScriptSetActivity.cmdArray[i].pCmdArgv, MapScriptSetActivity.cmdArray[i].iCmdID, i, true);
                // maxTime becomes the latest end time and is shown as the total in the label.
                maxTime = Math.max(maxTime, ((LabelBox) MapScriptTrackSetActivity.keyFrames.get(i)).top);
                if (((LabelBox) MapScriptTrackSetActivity.keyFrames.get(i)).textColor == 0) {
                    newTrackFlag = true;
                    modified = true;
                }
                maxTrackId = Math.max(((LabelBox) MapScriptTrackSetActivity.keyFrames.get(i)).textColor, maxTrackId);
            }
            // With no stored tracks, boxes are regrouped by type: cmdGroups is flattened so
            // same-type boxes are consecutive, then insertKeyFrame assigns each a track. The index
            // passed in must be the box's position in this reordered list, because saveKeyFrame
            // reads keyFrames.get(index).
            if (MapScriptSetActivity.trackArray == null) {
                MapScriptTrackSetActivity.keyFrames.clear();
                for (Object obj : cmdGroups.entrySet()) {
                    Map.Entry el = (Map.Entry) obj;
                    ArrayList list = (ArrayList) el.getValue();
                    MapScriptTrackSetActivity.keyFrames.addAll(list);
                }
                for (int i = 0; i < MapScriptTrackSetActivity.keyFrames.size(); i++) {
                    insertKeyFrame(((LabelBox) MapScriptTrackSetActivity.keyFrames.get(i)), i);
                }
                // The list is flattened again from trackGroups so the timeline gets boxes grouped
                // per track in creation order.
                MapScriptTrackSetActivity.keyFrames.clear();
                for (Object obj : trackGroups.entrySet()) {
                    Map.Entry el = (Map.Entry) obj;
                    ArrayList list = (ArrayList) el.getValue();
                    MapScriptTrackSetActivity.keyFrames.addAll(list);
                }
                // One track object per group, numbered from 1 upward.
                trackCount = trackGroups.keySet().size();
                for (int i = 0; i < trackCount; i++) {
                    VcMapScriptTrack track = new VcMapScriptTrack();
                    track.dwTrackID = i + 1;
                    tracks.add(track);
                }
            } else {
                // Stored tracks are kept only when at least one box still uses their ID.
                trackCount = MapScriptSetActivity.trackArray.length;
                VcMapScriptTrack[] tracksCopy = MapScriptSetActivity.trackArray;
                for (int i = 0; i < tracksCopy.length; i++) {
                    if (!isTrackIdUnused(tracksCopy[i].dwTrackID)) {
                        tracks.add(tracksCopy[i]);
                    }
                }
                trackCount = tracks.size();
                // Boxes without a track are placed only after the existing tracks have been
                // grouped, so they can share those tracks where a time gap allows.
                if (newTrackFlag) {
                    groupKeyFramesByTrack();
                    for (int i = 0; i < MapScriptTrackSetActivity.keyFrames.size(); i++) {
                        if (((LabelBox) MapScriptTrackSetActivity.keyFrames.get(i)).textColor == 0) {
                            placeInNewTrack(((LabelBox) MapScriptTrackSetActivity.keyFrames.get(i)), i);
                        }
                    }
                    MapScriptTrackSetActivity.keyFrames.clear();
                    for (Object obj : trackGroups.entrySet()) {
                        Map.Entry el = (Map.Entry) obj;
                        ArrayList list = (ArrayList) el.getValue();
                        MapScriptTrackSetActivity.keyFrames.addAll(list);
                    }
                }
            }
            // Regrouping can leave the list empty, in which case the screen closes.
            if (MapScriptTrackSetActivity.keyFrames.isEmpty()) {
                finish();
            } else {
                timeLine.setData(MapScriptTrackSetActivity.keyFrames, this);
                cmdCount = MapScriptSetActivity.cmdArray.length;
            }
        }
        updateTimeLabel(0, maxTime);

        // Back saves the same way the left button does.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                saveAndFinish();
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    @Override
    protected void onDestroy() {
        // Clears the shared static state so the next launch starts fresh; keyFrames and cmdCount
        // are left as they are.
        selectedIndex = -1;
        trackCounter = 0;
        tracks = null;
        modified = false;
        super.onDestroy();
    }

    /**
     * Puts newBox into the time-sorted list if it fits without overlap. It goes after the last box
     * when it starts at or after that box's end, and before the first when it ends strictly before
     * the first starts. Otherwise it goes into a gap between two neighbours, e.g. between 0–2 and
     * 5–8 for a 2–5 box. The box takes the neighbour's track ID and is saved at index j when
     * updateDb is set. An empty list takes the box with its ID unchanged and no save. False means
     * no gap fits.
     */
    boolean tryAddToTrack(ArrayList list, LabelBox newBox, int j, boolean updateDb) {
        if (list.isEmpty()) {
            list.add(newBox);
            return true;
        } else {
            LabelBox previousBox = (LabelBox) list.get(0);
            LabelBox nextBox = (LabelBox) list.get(list.size() - 1);
            if (newBox.left >= nextBox.top) {
                //插尾部
                newBox.textColor = nextBox.textColor;
                if (updateDb) saveKeyFrame(j);
                list.add(newBox);
                return true;
            } else if (newBox.top < previousBox.left) {
                //插头部
                newBox.textColor = previousBox.textColor;
                if (updateDb) saveKeyFrame(j);
                list.add(0, newBox);
                return true;
            }
            for (int i = 0; i < list.size() - 1; i++) {
                previousBox = (LabelBox) list.get(i);
                nextBox = (LabelBox) list.get(i + 1);
                if (newBox.left >= previousBox.top && newBox.top <= nextBox.left) {
                    //插入中间
                    newBox.textColor = previousBox.textColor;
                    if (updateDb) saveKeyFrame(j);
                    list.add(i + 1, newBox);
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Gives an unassigned box a track: nextTrackId while newTrackFlag is set, else the first track
     * of its type, else maxTrackId. It then joins or opens that track's group. Only the group's
     * first box is compared for type.
     */
    void insertKeyFrame(LabelBox box, int index) {
        if (box.textColor == 0) {
            if (newTrackFlag) {
                box.textColor = nextTrackId;
            } else {
                Integer trackId = (Integer) typeTrackIds.get(box.style);
                if (trackId != null) {
                    //归属于同一类型命令
                    box.textColor = trackId;
                } else {
                    //每项一条轨道
                    box.textColor = maxTrackId;
                }
            }
        }
        ArrayList keyFrames = (ArrayList) trackGroups.get("iTrak" + box.textColor);
        // No group yet for this ID, so the box opens one and its type is remembered if new.
        if (keyFrames == null) {
            ArrayList list = new ArrayList();
            list.add(box);
            saveKeyFrame(index);
            trackGroups.put("iTrak" + box.textColor, list);
            if ((Integer) typeTrackIds.get(box.style) == null) {
                typeTrackIds.put(box.style, box.textColor);
            }
        } else {
            LabelBox previousBox = (LabelBox) keyFrames.get(0);
            LabelBox nextBox = (LabelBox) keyFrames.get(keyFrames.size() - 1);
            if (box.style == previousBox.style) {
                newTrackFlag = false;
                if (box.left >= nextBox.top) {
                    //插尾部
                    keyFrames.add(box);
                    saveKeyFrame(index);
                    return;
                } else if (box.top < previousBox.left) {
                    //插头部
                    keyFrames.add(0, box);
                    saveKeyFrame(index);
                    return;
                } else {
                    for (int i = 0; i < keyFrames.size() - 1; i++) {
                        previousBox = (LabelBox) keyFrames.get(i);
                        nextBox = (LabelBox) keyFrames.get(i + 1);
                        if (box.left >= previousBox.top && box.top <= nextBox.left) {
                            //插入中间
                            keyFrames.add(i + 1, box);
                            saveKeyFrame(index);
                            return;
                        }
                    }
                    // No gap fits, so the box moves to the next track ID and the placement is
                    // retried. For example, a 1–3 box meeting a track holding only 0–2 fits
                    // neither end and has no gap (the loop runs zero times), so it moves from
                    // track 1 to track 2.
                    nextTrackId = ++box.textColor;
                    maxTrackId = Math.max(maxTrackId, nextTrackId);
                    insertKeyFrame(box, index);
                }
            } else {
                // A different type opens a group under the next ID, and the next unassigned box
                // follows there.
                newTrackFlag = true;
                //命令类型不同，创建新轨道
                nextTrackId = ++box.textColor;
                maxTrackId = Math.max(maxTrackId, nextTrackId);
                ArrayList list = new ArrayList();
                list.add(box);
                trackGroups.put("iTrak" + box.textColor, list);
                saveKeyFrame(index);
                if ((Integer) typeTrackIds.get(box.style) == null) {
                    typeTrackIds.put(box.style, box.textColor);
                }
            }
        }
    }

    /**
     * In tracks order, collects each track ID holding at least one box of this type, once per
     * track thanks to the break; boxes on track 0 are ignored. Returns an empty array, not null,
     * when none match.
     */
    Integer[] getTrackIdsForType(int style) {
        ArrayList list = new ArrayList();
        for (int i = 0; i < tracks.size(); i++) {
            for (Object obj : MapScriptTrackSetActivity.keyFrames.toArray()) {
                LabelBox box = (LabelBox) obj;
                if (box.textColor == 0) continue;
                if (box.style == style && box.textColor == ((VcMapScriptTrack) tracks.get(i)).dwTrackID) {
                    list.add(box.textColor);
                    break;
                }
            }
        }
        return (Integer[]) list.toArray(new Integer[0]);
    }

    /**
     * Publishes the track list to MapScriptSetActivity.trackArray (or null when empty) and
     * finishes with an OK result and empty extras, but only when something changed and tracks
     * still exists; otherwise it just finishes.
     */
    public void saveAndFinish() {
        if (modified && tracks != null) {
            VcMapScriptTrack[] array = (VcMapScriptTrack[]) tracks.toArray(new VcMapScriptTrack[0]);
            if (array.length > 0) {
                MapScriptSetActivity.trackArray = array;
                trackCount = MapScriptSetActivity.trackArray.length;
                UiHelper.finishOkWithExtras(this, new Bundle());
            } else {
                MapScriptSetActivity.trackArray = null;
                trackCount = 0;
                UiHelper.finishOkWithExtras(this, new Bundle());
            }
        } else {
            finish();
        }
    }

    /**
     * True when no box in keyFrames carries this track ID.
     */
    boolean isTrackIdUnused(int id) {
        boolean unused = true;
        for (int i = 0; i < keyFrames.size(); i++) {
            if (id == ((LabelBox) keyFrames.get(i)).textColor) {
                unused = false;
                break;
            }
        }
        return unused;
    }

    /**
     * Places a box that has no track. If no track holds its type, a new track with ++maxTrackId is
     * appended. Otherwise the box goes into the first same-type track with a free gap, saving it.
     * If none fits, a new track goes right after the last same-type track. For example, with
     * tracks 1, 2, 3 and the type on 1 and 2, the new ID lands at position 2, before 3.
     */
    void placeInNewTrack(LabelBox keyFrame, int index) {
        Integer[] trackIds = getTrackIdsForType(keyFrame.style);
        if (trackIds == null || trackIds.length <= 0) {
            VcMapScriptTrack newTrack = new VcMapScriptTrack();
            newTrack.dwTrackID = ++maxTrackId;
            tracks.add(newTrack);
            ArrayList keyFrameList = new ArrayList();
            keyFrame.textColor = newTrack.dwTrackID;
            saveKeyFrame(index);
            keyFrameList.add(keyFrame);
            trackGroups.put(StringRes.format("%d", newTrack.dwTrackID), keyFrameList);
            modified = true;
        } else {
            ArrayList keyFrameList;
            boolean added = false;
            for (Object obj : trackIds) {
                keyFrameList = (ArrayList) trackGroups.get(StringRes.format("%d", (Integer) obj));
                if (keyFrameList != null) {
                    if (tryAddToTrack(keyFrameList, keyFrame, index, true)) {
                        added = true;
                        break;
                    }
                }
            }
            if (!added) {
                int trackIndex = findTrackIndex(trackIds[trackIds.length - 1]);
                VcMapScriptTrack newTrack = new VcMapScriptTrack();
                newTrack.dwTrackID = ++maxTrackId;
                if (trackIndex == tracks.size() - 1) {
                    tracks.add(newTrack);
                } else {
                    tracks.add(trackIndex + 1, newTrack);
                }
                keyFrameList = new ArrayList();
                keyFrame.textColor = newTrack.dwTrackID;
                saveKeyFrame(index);
                keyFrameList.add(keyFrame);
                trackGroups.put(StringRes.format("%d", newTrack.dwTrackID), keyFrameList);
                modified = true;
            }
        }
    }

    /**
     * Fills box index from a command; a zero pointer leaves the box untouched. left is the start,
     * scaleX the keep (0 for types without one), and top is left plus keep plus duration. A move
     * ends at start plus jump, an empty command uses its run length and map2 uses
     * nTmpDurationMsec. For example, start 2500, keep 1000 and duration 3500 give 2.5, 1.0 and
     * 7.0, the inverse of saveKeyFrame.
     */
    public void loadKeyFrame(long lpCmd, int iCmdID, int index, boolean addToGroup) {
        if (lpCmd != 0) {
            ((LabelBox) MapScriptTrackSetActivity.keyFrames.get(index)).timeStamp = lpCmd;
            ((LabelBox) MapScriptTrackSetActivity.keyFrames.get(index)).style = iCmdID;
            if (iCmdID == JNIODef.MAP_SCRIPT_CMD_MV_LL) {
                VcMscMvLl cmdInfo = JNIOCommon.GetMscMvLl(lpCmd);
                ((LabelBox) MapScriptTrackSetActivity.keyFrames.get(index)).scaleX = 0;
                ((LabelBox) MapScriptTrackSetActivity.keyFrames.get(index)).left = ((float) cmdInfo.iStartMsec) / 1000;
                ((LabelBox) MapScriptTrackSetActivity.keyFrames.get(index)).top = ((float) (cmdInfo.iStartMsec + cmdInfo.iJumpMsec)) / 1000;
            } else if (iCmdID == JNIODef.MAP_SCRIPT_CMD_TRACK_ANIMATE_PLAY) {
                VcMscTrackAnimatePlay cmdInfo = JNIOCommon.GetMscTrackAnimatePlay(lpCmd);
                ((LabelBox) MapScriptTrackSetActivity.keyFrames.get(index)).scaleX = ((float) cmdInfo.nKeepMsec) / 1000;
                ((LabelBox) MapScriptTrackSetActivity.keyFrames.get(index)).left = ((float) cmdInfo.iStartMsec) / 1000;
                ((LabelBox) MapScriptTrackSetActivity.keyFrames.get(index)).top = ((LabelBox) MapScriptTrackSetActivity.keyFrames.get(index)).left + ((LabelBox) MapScriptTrackSetActivity.keyFrames.get(index)).scaleX + ((float) cmdInfo.nDurationMsec) / 1000;
            } else if (iCmdID == JNIODef.MAP_SCRIPT_CMD_TIME_TEXT) {
                VcMscTimeText cmdInfo = JNIOCommon.GetMscTimeText(lpCmd);
                ((LabelBox) MapScriptTrackSetActivity.keyFrames.get(index)).scaleX = ((float) cmdInfo.nKeepMsec) / 1000;
                ((LabelBox) MapScriptTrackSetActivity.keyFrames.get(index)).left = ((float) cmdInfo.iStartMsec) / 1000;
                ((LabelBox) MapScriptTrackSetActivity.keyFrames.get(index)).top = ((LabelBox) MapScriptTrackSetActivity.keyFrames.get(index)).left + ((LabelBox) MapScriptTrackSetActivity.keyFrames.get(index)).scaleX + ((float) cmdInfo.nDurationMsec) / 1000;
            } else if (iCmdID == JNIODef.MAP_SCRIPT_CMD_TEXT_ANIMATE_POP) {
                VcMscTextAnimatePop cmdInfo = JNIOCommon.GetMscTextAnimatePop(lpCmd);
                ((LabelBox) MapScriptTrackSetActivity.keyFrames.get(index)).scaleX = ((float) cmdInfo.nKeepMsec) / 1000;
                ((LabelBox) MapScriptTrackSetActivity.keyFrames.get(index)).left = ((float) cmdInfo.iStartMsec) / 1000;
                ((LabelBox) MapScriptTrackSetActivity.keyFrames.get(index)).top = ((LabelBox) MapScriptTrackSetActivity.keyFrames.get(index)).left + ((LabelBox) MapScriptTrackSetActivity.keyFrames.get(index)).scaleX + ((float) cmdInfo.nDurationMsec) / 1000;
            } else if (iCmdID == JNIODef.MAP_SCRIPT_CMD_EMPTY) {
                VcMscEmpty cmdInfo = JNIOCommon.GetMscEmpty(lpCmd);
                ((LabelBox) MapScriptTrackSetActivity.keyFrames.get(index)).scaleX = 0;
                ((LabelBox) MapScriptTrackSetActivity.keyFrames.get(index)).left = ((float) cmdInfo.iStartMsec) / 1000;
                ((LabelBox) MapScriptTrackSetActivity.keyFrames.get(index)).top = ((LabelBox) MapScriptTrackSetActivity.keyFrames.get(index)).left + ((LabelBox) MapScriptTrackSetActivity.keyFrames.get(index)).scaleX + ((float) cmdInfo.iRunMsec) / 1000;
            } else if (iCmdID == JNIODef.MAP_SCRIPT_CMD_MAP_ANIMATE) {
                VcMscMapAnimate cmdInfo = JNIOCommon.GetMscMapAnimate(lpCmd);
                ((LabelBox) MapScriptTrackSetActivity.keyFrames.get(index)).scaleX = ((float) cmdInfo.nKeepMsec) / 1000;
                ((LabelBox) MapScriptTrackSetActivity.keyFrames.get(index)).left = ((float) cmdInfo.iStartMsec) / 1000;
                ((LabelBox) MapScriptTrackSetActivity.keyFrames.get(index)).top = ((LabelBox) MapScriptTrackSetActivity.keyFrames.get(index)).left + ((LabelBox) MapScriptTrackSetActivity.keyFrames.get(index)).scaleX + ((float) cmdInfo.nDurationMsec) / 1000;
            } else if (iCmdID == JNIODef.MAP_SCRIPT_CMD_MAP2_ANIMATE) {
                VcMscMap2Animate cmdInfo = JNIOCommon.GetMscMap2Animate(lpCmd);
                ((LabelBox) MapScriptTrackSetActivity.keyFrames.get(index)).scaleX = 0;
                ((LabelBox) MapScriptTrackSetActivity.keyFrames.get(index)).left = ((float) cmdInfo.iStartMsec) / 1000;
                ((LabelBox) MapScriptTrackSetActivity.keyFrames.get(index)).top = ((LabelBox) MapScriptTrackSetActivity.keyFrames.get(index)).left + ((LabelBox) MapScriptTrackSetActivity.keyFrames.get(index)).scaleX + ((float) cmdInfo.nTmpDurationMsec) / 1000;
            } else if (iCmdID == JNIODef.MAP_SCRIPT_CMD_ATTA_AUDIO) {
                VcMscAttaAudio cmdInfo = JNIOCommon.GetMscAttaAudio(lpCmd);
                ((LabelBox) MapScriptTrackSetActivity.keyFrames.get(index)).scaleX = 0;
                ((LabelBox) MapScriptTrackSetActivity.keyFrames.get(index)).left = ((float) cmdInfo.iStartMsec) / 1000;
                ((LabelBox) MapScriptTrackSetActivity.keyFrames.get(index)).top = ((LabelBox) MapScriptTrackSetActivity.keyFrames.get(index)).left + ((LabelBox) MapScriptTrackSetActivity.keyFrames.get(index)).scaleX + ((float) cmdInfo.nDurationMsec) / 1000;
            } else if (iCmdID == JNIODef.MAP_SCRIPT_CMD_ATTA_VIDEO) {
                VcMscAttaVideo cmdInfo = JNIOCommon.GetMscAttaVideo(lpCmd);
                ((LabelBox) MapScriptTrackSetActivity.keyFrames.get(index)).scaleX = 0;
                ((LabelBox) MapScriptTrackSetActivity.keyFrames.get(index)).left = ((float) cmdInfo.iStartMsec) / 1000;
                ((LabelBox) MapScriptTrackSetActivity.keyFrames.get(index)).top = ((LabelBox) MapScriptTrackSetActivity.keyFrames.get(index)).left + ((LabelBox) MapScriptTrackSetActivity.keyFrames.get(index)).scaleX + ((float) cmdInfo.nDurationMsec) / 1000;
            } else if (iCmdID == JNIODef.MAP_SCRIPT_CMD_ATTA_IMG) {
                VcMscAttaImg cmdInfo = JNIOCommon.GetMscAttaImg(lpCmd);
                ((LabelBox) MapScriptTrackSetActivity.keyFrames.get(index)).scaleX = ((float) cmdInfo.nKeepMsec) / 1000;
                ((LabelBox) MapScriptTrackSetActivity.keyFrames.get(index)).left = ((float) cmdInfo.iStartMsec) / 1000;
                ((LabelBox) MapScriptTrackSetActivity.keyFrames.get(index)).top = ((LabelBox) MapScriptTrackSetActivity.keyFrames.get(index)).left + ((LabelBox) MapScriptTrackSetActivity.keyFrames.get(index)).scaleX + ((float) cmdInfo.nDurationMsec) / 1000;
            }
            // Only the initial load groups boxes by command type; reloads after an edit pass false
            // so cmdGroups keeps one entry per box.
            if (addToGroup) {
                ArrayList list;
                String key = StringRes.format("%d", iCmdID);
                if ((list = (ArrayList) cmdGroups.get(key)) == null) {
                    list = new ArrayList();
                    list.add(((LabelBox) MapScriptTrackSetActivity.keyFrames.get(index)));
                    cmdGroups.put(key, list);

                } else {
                    list.add(((LabelBox) MapScriptTrackSetActivity.keyFrames.get(index)));
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int numRequest, int resultCode, Intent data) {
        super.onActivityResult(numRequest, resultCode, data);
        // Only results that UiHelper.handleActivityResult does not claim (negative return) are
        // looked at here.
        if (UiHelper.handleActivityResult(this, numRequest, resultCode, data) < 0) {
            BaseBundle bundle = UiHelper.getResultExtras(resultCode, data);
            //命令编辑结果
            if (bundle != null && numRequest == 103) {
                int iDstCmd = bundle.getInt("iDstCmd");
                long lpDstCmd = bundle.getLong("lpDstCmd");
                if (selectedIndex != -1) {
                    // The track ID is read before the reload and passed to timeLine.deleteTrack
                    // after the timeline gets the refreshed list.
                    int oldTrackId = ((LabelBox) keyFrames.get(selectedIndex)).textColor;
                    ((LabelBox) keyFrames.get(selectedIndex)).selected = true;
                    loadKeyFrame(lpDstCmd, iDstCmd, selectedIndex, false);
                    timeLine.setData(keyFrames, this);
                    timeLine.deleteTrack(oldTrackId, false);
                    // Writes the edited box back to the store and cmdArray, then clears the
                    // selection so a later result does not reapply to it.
                    saveKeyFrame(selectedIndex);
                    selectedIndex = -1;
                    timeLine.invalidate();
                    Runnable runnable = () -> updateTimeLabel(timeLine.timeOffset, timeLine.maxTime);
                    // The label is updated 250 ms later on this thread's looper, using the
                    // timeline's current offset and total.
                    new Handler().postDelayed(runnable, 250);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The left button saves and finishes; the right button closes without publishing tracks.
        if (v == viewHolder.leftButton) {
            saveAndFinish();
        } else if (v == viewHolder.rightButton) {
            finish();
        }
    }
}
