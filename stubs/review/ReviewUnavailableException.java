// Stand-in for Play's in-app review library: the store is not there to review through.
package review;

public final class ReviewUnavailableException extends Exception {
    public ReviewUnavailableException() {
        super("The Play Store app is not installed");
    }
}
