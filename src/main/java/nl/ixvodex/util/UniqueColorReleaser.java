package nl.ixvodex.util;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Hands out distinct colors from a fixed palette and returns BLACK once the palette is exhausted.
 * All maps are keyed by the RGB int.
 */
public class UniqueColorReleaser {

	private Map<Integer, HtmlColor> reservedColors = new HashMap<Integer, HtmlColor>();
    private Map<Integer, HtmlColor> usedColors;
    private Map<Integer, HtmlColor> freeColors;
    /**
     * Shared by all instances; after reset, list order is the order colors are handed out.
     */
    private static List<HtmlColor> releasableColorsList = new ArrayList<HtmlColor>();
    private static Map<Integer, HtmlColor> dispensibleColors;

    static{
        releasableColorsList.add(HtmlColor.BLUE);
        releasableColorsList.add(HtmlColor.RED);
        releasableColorsList.add(HtmlColor.GREEN);
        releasableColorsList.add(HtmlColor.AQUAMARINE);
        releasableColorsList.add(HtmlColor.BROWN);
        releasableColorsList.add(HtmlColor.CADET_BLUE);
        releasableColorsList.add(HtmlColor.CORAL);
        releasableColorsList.add(HtmlColor.CORNFLOWER_BLUE);
        releasableColorsList.add(HtmlColor.CYAN);
        releasableColorsList.add(HtmlColor.DARK_GOLDENROD);
        releasableColorsList.add(HtmlColor.DARK_GREEN);
        releasableColorsList.add(HtmlColor.DEEP_PINK);
        releasableColorsList.add(HtmlColor.DEEP_SKY_BLUE);
        releasableColorsList.add(HtmlColor.FIREBRICK);
        releasableColorsList.add(HtmlColor.GOLD);
        releasableColorsList.add(HtmlColor.LIGHT_CORAL);
        releasableColorsList.add(HtmlColor.BLUE_VIOLET);
        releasableColorsList.add(HtmlColor.MAGENTA);
        releasableColorsList.add(HtmlColor.MEDIUM_ORCHID);
        releasableColorsList.add(HtmlColor.MEDIUM_VIOLET_RED);
        releasableColorsList.add(HtmlColor.MEDIUM_SPRING_GREEN);
        releasableColorsList.add(HtmlColor.ORANGE);
        releasableColorsList.add(HtmlColor.ROYAL_BLUE);
        releasableColorsList.add(HtmlColor.SEA_GREEN);
        releasableColorsList.add(HtmlColor.SKY_BLUE);
        releasableColorsList.add(HtmlColor.VIOLET);
        releasableColorsList.add(HtmlColor.CHOCOLATE);

        dispensibleColors = new HashMap<Integer, HtmlColor>(releasableColorsList.size());
        int n =  releasableColorsList.size();
        for (int i = 0; i < n; i++) {
            HtmlColor color =  releasableColorsList.get(i);
            Integer key =  color.getRGB();
            dispensibleColors.put(key, color);
        }
    }

    public UniqueColorReleaser() {
        reset();
    }

    /**
     * Add a color to reserved list. If the color requested is used by a certain type it can be reserved for the type.
     * @param color awt color
     */
    public void reserveColor(Color color) {
    	// Only palette colors can be reserved; others are ignored. A reserved color leaves the
    	// free pool, so only a request naming it as preferred color hands it out.
    	Integer key = color.getRGB();
    	HtmlColor htmlColor = dispensibleColors.get(key);
    	if(htmlColor == null)
    		return;
    	reservedColors.put(key,htmlColor);
    	freeColors.remove(key);
    }

    public void reset() {
        // reservedColors is kept, and its colors stay out of the free pool.
        freeColors = new LinkedHashMap<Integer, HtmlColor>(releasableColorsList.size());
        int n = releasableColorsList.size();
        for (int i = 0; i < n; i++) {
            HtmlColor color = releasableColorsList.get(i);
            Integer key = color.getRGB();
            if (!reservedColors.containsKey(key))
                freeColors.put(key, color);
        }
        usedColors = new HashMap<Integer, HtmlColor>();
    }
    
    /**
     * Release an use color back in the free list. When this color is requested again it is provided.
     * @param color awt color
     */
    public void stopUsingColor(Color color) {
    	Integer key = color.getRGB();
        HtmlColor htmlColor = usedColors.remove(key);
        if (htmlColor == null)
            return;
        // Only colors currently in use are returned. The returned color goes to the end of the
        // insertion order, so it is handed out after the other free colors.
        freeColors.put(key,htmlColor);
    }
    

    /**
     * Try to get a unique color from the list of free colors. When there are no more free colors, get the color
     * for drawing black.
     * @return awtcolor
     */
    public HtmlColor getUniqueColor() {
        if (freeColors.isEmpty())
            return HtmlColor.BLACK;

        // The first free color in insertion order.
        HtmlColor color = freeColors.values().iterator().next();
        Integer key = color.getRGB();
        freeColors.remove(key);
        usedColors.put(key, color);
        return color;
    }
    
    /**
     * Try to get the preferred color. When the color is already in use, another free color is returned, or black
     * when there are no more free colors.
     * @return awtcolor
     */
    public Color getUniqueColor(Color preferedColor) {
    	Integer key = preferedColor.getRGB();

    	// A reserved color is handed out once and from then on counts as used.
    	if(reservedColors.containsKey(key)) {
    		HtmlColor htmlColor = reservedColors.remove(key);
    		usedColors.put(key,htmlColor);
    		return htmlColor;
    	}
    	
    	// If the preferred color is taken, the next free color is returned instead, which may
    	// differ.
    	if(usedColors.containsKey(key))
    		return getUniqueColor();
    	
    	// A preferred color that is neither reserved nor used must be an HtmlColor or the cast
    	// throws. Colors outside the palette are also recorded as used, and stopUsingColor then
    	// adds them to the free pool.
    	usedColors.put(key,(HtmlColor)preferedColor);
    	freeColors.remove(key);
    	return preferedColor;
    }

}
