package caldav.filter;

/**
 * Carries no attributes; callers attach child filters before handing it to a query.
 */
public class Filter extends CalDavElement {

    public Filter() {
        super("filter");
    }

}
