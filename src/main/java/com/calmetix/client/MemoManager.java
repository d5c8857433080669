package com.calmetix.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

/** Memo list management and JSON persistence. */
@Environment(EnvType.CLIENT)
public class MemoManager {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path CONFIG_PATH
            = FabricLoader.getInstance().getConfigDir().resolve("calmetix.json");

    /**
     * This is the shared, mutable memo list. Memos are drawn in list order, so later entries
     * appear on top.
     */
    public static final List<MemoData> memos = new ArrayList<>();

    /** Set while the existing file could not be read, so that no save overwrites the memos in it. */
    private static boolean loadFailed;

    // CRUD
    public static MemoData createMemo() {
        MemoData memo = new MemoData();
        placeNewMemo(memo);
        return memo;
    }

    public static MemoData createTodoMemo() {
        MemoData memo = new MemoData();
        memo.isTodo = true;
        memo.title = "To-Do List";
        // A new list starts with one unchecked item, using the prefix that drawTodoLine parses.
        memo.content = "[ ] ";
        placeNewMemo(memo);
        return memo;
    }

    /**
     * Each new memo is offset 20px right and down from the last one; the first goes at (10,10).
     * Every creation is saved immediately.
     */
    private static void placeNewMemo(MemoData memo) {
        if (!memos.isEmpty()) {
            MemoData last = memos.get(memos.size() - 1);
            memo.x = last.x + 20;
            memo.y = last.y + 20;
        } else {
            memo.x = 10;
            memo.y = 10;
        }
        memos.add(memo);
        save();
    }

    public static void removeMemo(MemoData memo) {
        memos.remove(memo);
        save();
    }

    // JSON persistence
    public static void save() {
        // Each save rewrites the whole file. On a failed write, or while the file could not be
        // read, the change stays only in memory.
        if (loadFailed) return;
        try (Writer writer = Files.newBufferedWriter(CONFIG_PATH)) {
            GSON.toJson(memos, writer);
        } catch (IOException e) {
            /* ignore */ }
    }

    public static void load() {
        if (!Files.exists(CONFIG_PATH)) {
            return;
        }
        try (Reader reader = Files.newBufferedReader(CONFIG_PATH)) {
            Type type = new TypeToken<List<MemoData>>() {
            }.getType();
            List<MemoData> loaded = GSON.fromJson(reader, type);
            // Gson returns null for an empty file, and in that case the current list is kept.
            if (loaded != null) {
                // The list is cleared before adding so a reload replaces the memos instead of
                // duplicating them.
                memos.clear();
                memos.addAll(loaded);
            }
            loadFailed = false;
        } catch (IOException | JsonParseException e) {
            loadFailed = true;
        }
    }
}
