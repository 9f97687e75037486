package jalnetro.circl.donkx.mango.main.data;

import jalnetro.circl.donkx.HomeActivity;
import jalnetro.circl.donkx.external.volley.PrefsStore;

/** The app's first start: nothing else is fetched then, so the home feed is loaded here. */
public class OnboardingHelper {
    public static void onFirstLaunch() {
        HomeActivity home = (HomeActivity) HomeActivity.activity;
        home.fetchResults(ApiUrls.homeUrl + "?limit=" + PrefsStore.readString(home, "req_content", "20"), true);
    }
}
