package com.lantelor.toylite.ui.new_bb_mode;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Reads the scene configuration shipped in assets (scene.ini): one window a line,
 * "page,num,type,x,y" (see FrameLayoutView.loadIni).
 */
public class opFile {
    private Context context;

    public opFile(Context context) {
        this.context = context;
    }

    /**
     * The lines of the UTF-8 asset file, blank lines left out. A missing file gives an empty list.
     */
    public ArrayList<String> rfile_zh(String fname) {
        ArrayList<String> lines = new ArrayList<String>();
        try {
            BufferedReader bufReader = new BufferedReader(
                    new InputStreamReader(context.getAssets().open(fname), "UTF-8"));
            String line;
            while ((line = bufReader.readLine()) != null) {
                line = line.trim();
                if (!line.equals("")) {
                    lines.add(line);
                }
            }
            bufReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return lines;
    }
}
