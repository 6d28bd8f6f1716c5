package com.daltemex.printing.NativeModulesClasses.modals;

import com.starmicronics.starioextension.StarIoExt;

/**
 * What each Star printer model can do: its paper width in dots and the command emulation it
 * speaks. A model is found by the start of the name the printer reports.
 */
public class ModelCapability {
    public static final int NONE = 0;
    public static final int MC_PRINT3 = 1;
    public static final int MC_PRINT2 = 2;
    public static final int TSP100 = 3;
    public static final int TSP650II = 4;
    public static final int TSP700II = 5;
    public static final int TSP800II = 6;
    public static final int SM_L200 = 7;
    public static final int MPOP = 8;

    /** Name prefix, model, paper width in dots and emulation, one row a model. */
    private static final Object[][] MODELS = {
            {"MCP3", MC_PRINT3, 576, StarIoExt.Emulation.StarPRNT},
            {"MCP2", MC_PRINT2, 384, StarIoExt.Emulation.StarPRNT},
            {"TSP1", TSP100, 576, StarIoExt.Emulation.StarGraphic},
            {"TSP65", TSP650II, 576, StarIoExt.Emulation.StarLine},
            {"TSP7", TSP700II, 576, StarIoExt.Emulation.StarLine},
            {"TSP8", TSP800II, 832, StarIoExt.Emulation.StarLine},
            {"SM-L2", SM_L200, 384, StarIoExt.Emulation.StarPRNT},
            {"POP", MPOP, 384, StarIoExt.Emulation.StarPRNT},
    };

    /** NONE when the name matches no model. */
    public static int getModel(String modelName) {
        String name = modelName == null ? "" : modelName.toUpperCase().replace("MC-PRINT", "MCP").replace("MPOP", "POP");
        for (Object[] model : MODELS) {
            if (name.startsWith((String) model[0])) {
                return (int) model[1];
            }
        }
        return NONE;
    }

    /** The printable width in dots; 3-inch paper (576) for an unknown model. */
    public static int getPaperSize(int model) {
        for (Object[] row : MODELS) {
            if ((int) row[1] == model) {
                return (int) row[2];
            }
        }
        return 576;
    }

    /** StarPRNT for an unknown model. */
    public static StarIoExt.Emulation getEmulation(int model) {
        for (Object[] row : MODELS) {
            if ((int) row[1] == model) {
                return (StarIoExt.Emulation) row[3];
            }
        }
        return StarIoExt.Emulation.StarPRNT;
    }
}
