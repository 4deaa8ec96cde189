/*
 * Stand-in for the Qiniu ByteDance beauty/effect plugin (not served by a registry). No effect
 * resources or native engine exist here: getComposerList returns empty lists, node settings are
 * only kept, and drawFrame hands back the input texture unchanged.
 */
package com.qiniu.bytedanceplugin;

import android.content.Context;

import com.qiniu.bytedanceplugin.model.ComposerMode;
import com.qiniu.bytedanceplugin.model.ComposerModel;
import com.qiniu.bytedanceplugin.model.ComposerType;
import com.qiniu.bytedanceplugin.model.ProcessType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ByteDancePlugin {
    public enum PluginType {record}

    private Context context;
    private PluginType pluginType;
    private String resourcePath;
    private ComposerMode composerMode;
    private String[] composerNodes = new String[0];
    private Map<String, Float> nodeIntensities = new HashMap<>();
    private boolean destroyed;

    public ByteDancePlugin(Context context, PluginType pluginType) {
        this.context = context;
        this.pluginType = pluginType;
    }

    /**
     * Always reports success and only keeps the path; nothing is loaded from it, unlike the
     * plugin, which loads its effect resources there.
     */
    public boolean init(String resourcePath) {
        this.resourcePath = resourcePath;
        return true;
    }

    public void recoverEffects() {
    }

    public void setComposerMode(ComposerMode mode) {
        composerMode = mode;
    }

    public static List<ComposerModel> getComposerList(ComposerType type) {
        return new ArrayList<>();
    }

    public void updateComposerNode(String path, String key, float value) {
        nodeIntensities.put(path + "#" + key, value);
    }

    public void setComposerNodes(String[] nodes) {
        composerNodes = nodes == null ? new String[0] : nodes;
    }

    public int drawFrame(int texId, int texWidth, int texHeight, long timestampNs, List<ProcessType> processTypes, boolean flip) {
        return texId;
    }

    public void destroy() {
        destroyed = true;
    }
}
