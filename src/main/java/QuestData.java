/**
 * Holds quest state and quest content as static fields that the whole program shares: a current
 * stage and mode, dialogue tables grouped by speaker, a quest table and its cached row count. The
 * static initializer fills every table once, when the class loads. The constructor only overwrites
 * the two shared state fields, so every instance reads and writes the same values as every other.
 */
public class QuestData {
    public static int stage;
    public static byte mode;
    public static String[][][] dialogueLines;
    public static String[][][] taskDialogues;
    public static String taskTypeLabel;
    public static byte[][] questTable;
    public static int questCount;

    /**
     * Assigning through this writes the static fields, so each new instance resets stage and mode
     * for all callers instead of holding its own copy.
     */
    public QuestData(int stage, byte mode) {
        this.stage = stage;
        this.mode = mode;
    }

    static {
        // These defaults apply until something constructs an instance, so code that reads stage or
        // mode before any construction sees zero.
        stage = 0;
        mode = 0;
        // The table is indexed as [group][step][line]. Its six groups have 5, 1, 12, 5, 1 and 7
        // steps, and each step holds one or more lines shown in order; for example, group 2, step
        // 0 has five lines.
        dialogueLines = new String[][][]{{
                        {"索斯盖：现实世界还需要你拯救。"},
                        {"索斯盖：竞技场获得一场胜利。"},
                        {"索斯盖：竞技场获得三场胜利。"},
                        {"索斯盖：竞技场获得八场胜利。"},
                        {"索斯盖：完成竞技场的最终试炼。"}
                },
                {       {"霍姆：来来来，买东西吧。"}
                },
                {
                        {"克洛诺斯：现在的我已经十分虚弱。",
                                "诺亚：有办法拯救苍生吗？",
                                "克洛诺斯：希望你击败魔王辛。",
                                "诺亚：我要手刃辛，救出希玛！",
                                "克洛诺斯：不，诺亚，你太虚弱",},
                        {"克洛诺斯：先去拜访布鲁诺。"},
                        {"诺亚：我已经准备好了，长老。",
                                "克洛诺斯：希望你能成功。"},
                        {"克洛诺斯：嗯，不错，我们继续前进！",},
                        {"克洛诺斯：快点破坏封印，时间不多了。",},
                        {"克洛诺斯：去找天使长索斯盖谈谈。",},
                        {"克洛诺斯：请你时刻做好战斗准备。",},
                        {"克洛诺斯：我们要前往寒冰冻原了！",
                                "诺亚：我已经准备好了，长老。",
                                "克洛诺斯：再去问问希娜吧。"},
                        {"克洛诺斯：我相信你的能力！"},
                        {"克洛诺斯：去冰冻之原找到泰妮丝的真身。"},
                        {"克洛诺斯：银铃在泰妮丝的附近使用。"},
                        {"克洛诺斯：最终的挑战即将来临，冲吧！"}
                },
                {       {"希娜：诺亚你受重伤，不能乱动。",
                                "诺亚：我没事，姐姐希玛呢？",
                                "希娜：……",
                                "诺亚：我还是什么都改变不了。",
                                "希娜：我们要跟魔族战斗到底。",
                                "诺亚：告诉我接下来该怎么做。",
                                "希娜：去问问长老克洛诺斯吧。"
                        },
                        {"希娜：能帮我采几朵熔岩花吗"},
                        {"希娜：你拿到的确是护身符。"},
                        {"希娜：去找布鲁诺问问看。"},
                        {"希娜：你可以装备护身符了。"}},
                {
                        {"露莎公主：看了击败魔王了！"},
                },
                {
                        {"布鲁诺：去找到商人霍姆"},
                        {"布鲁诺：去寻找火焰碎片吧！"},
                        {"布鲁诺：修护身符不容易啊！"},
                        {"布鲁诺：去寒冰洞穴拿到琼玉"},
                        {"布鲁诺：去寒冰洞穴拿到狼牙"},
                        {"布鲁诺：去寒冰洞穴拿到凤羽"},
                        {"布鲁诺：把碎片拿到熔炉上来！"}
                },

        };

        // The shape is the same [group][step][line] as dialogueLines, but the step counts are 6,
        // 2, 12, 3, 1 and 8, so an index that is valid in one table is not always valid in the
        // other; for example, group 3, step 4 exists only in dialogueLines. Most steps here are
        // empty arrays, which callers must treat as having no line to show.
        taskDialogues = new String[][][]{{new String[0], new String[0], new String[0], new String[0], new String[0], {"索斯盖：去竞技场练练级吧。"}},
                {{"霍姆：我这里可有好东西啊。"}, new String[0]},
                {{"克洛诺斯：我认识你孩子。"}, new String[0], new String[0], new String[0], new String[0], new String[0], new String[0], new String[0], new String[0], new String[0], new String[0], new String[0]},
                {{"希娜：这花让我想起姐姐。"}, new String[0], new String[0]},
                {new String[0]},
                {{"布鲁诺：这剑是为你量身打造的。"}, new String[0], new String[0], new String[0], new String[0], new String[0],  new String[0], new String[0]}};
        taskTypeLabel = "任务类型：";
        // Each row holds five bytes. The first column never decreases from row to row (it runs
        // from 1 to 20), so rows that share a first value sit together, such as the six rows with
        // 10. The second and fourth columns stay within 31 to 36, and the third and fifth are
        // small counts that start at 0.
        questTable = new byte[][]{{1, 34, 0, 33, 0}, {1, 33, 0, 33, 1},{2, 33, 1, 36, 0},{2, 36, 0, 32, 0}, {2, 33, 2, 33, 2}, {5, 33, 3, 33, 3}, {5, 34, 1, 34, 0}, {5, 36, 1, 36, 1},  {8, 32, 0, 32, 1}, {8, 33, 4, 33, 4},
                {10, 33, 5, 31, 0}, {10, 31, 0, 31, 1}, {10, 31, 1, 31, 2}, {10, 31, 2, 31, 3}, {10, 31, 3, 31, 4}, {10, 31, 4, 31, 5},
                {12, 35, 0, 35, 0}, {12, 33, 6, 33, 5},
                {15, 33, 7, 33, 6}, {15, 34, 2, 34, 1}, {15, 34, 3, 36, 2}, {15, 36, 2, 36, 3}, {15, 36, 3, 36, 4}, {16, 36, 4, 36, 5}, {17, 36, 5, 36, 6}, {18, 36, 6, 36, 7},
                {19, 34, 4, 34, 2}, {20, 33, 8, 33, 7}, {20, 33, 9, 33, 8}, {20, 33, 10, 33, 9}, {20, 33, 11, 33, 10}};
        // Cached once; it stays at 31 unless questTable is reassigned.
        questCount = questTable.length;
    }
}
