package com.zalvirex.gallery;

public final class R {
    public static final class array {
        public static final int slideshowSpeed = 2131099648;
        public static final int uploadResizeLongSide = 2131099649;
        public static final int uploadResizeQuality = 2131099650;
        public static final int partyModePollInterval = 2131099651;
        public static final int concurrentUploads = 2131099652;
        public static final int imageSizes = 2131099653;
        public static final int fontSizes = 2131099654;
        public static final int configs = 2131099655;
        public static final int environments = 2131099656;
        public static final int devEnvironments = 2131099657;
        public static final int qaEnvironments = 2131099658;
    }

    public static final class attr {
        public static final int topColor = 0x7f010000;
        public static final int leftStartColor = 0x7f010001;
        public static final int leftEndColor = 0x7f010002;
        public static final int rightStartColor = 0x7f010003;
        public static final int rightEndColor = 0x7f010004;
    }

    public static final class color {
        public static final int white = 0x7f090000;
        public static final int blueLink = 0x7f090001;
        public static final int lightBlue = 0x7f090003;
        public static final int seethru = 0x7f090004;
        public static final int gradient_header_back = 0x7f090005;
        /**  Colors for tab images (dim vs. lit) 
         */
        public static final int tabLit = 0x7f090006;
        public static final int tabDim = 0x7f090007;
        public static final int black = 0x7f090002;
    }

    public static final class dimen {
        public static final int thumb_image_size = 0x7f0a0000;
        public static final int albums_image_size = 0x7f0a0001;
        public static final int avatar_superimpose_size = 0x7f0a0002;
    }

    public static final class drawable {
        public static final int add_48 = 0x7f020000;
        public static final int add_deselected_48 = 0x7f020001;
        public static final int add_selected_48 = 0x7f020002;
        public static final int all_albums_deselected_48 = 0x7f020003;
        public static final int all_albums_selected_48 = 0x7f020004;
        public static final int back_deselected_48 = 0x7f020005;
        public static final int back_selected_48 = 0x7f020006;
        public static final int balloon = 0x7f020007;
        public static final int btn_bkgrnds_trans = 0x7f020008;
        public static final int btn_bump_normal = 0x7f020009;
        public static final int btn_bump_normal_blue = 0x7f02000a;
        public static final int btn_bump_normal_dark = 0x7f02000b;
        public static final int btn_bump_normal_disable = 0x7f02000c;
        public static final int btn_bump_normal_disable_focused = 0x7f02000d;
        public static final int btn_bump_pressed = 0x7f02000e;
        public static final int btn_bump_selected = 0x7f02000f;
        public static final int btn_close_normal = 0x7f020010;
        public static final int btn_default_pressed = 0x7f020011;
        public static final int btnselector_add = 0x7f020012;
        public static final int btnselector_all_albums = 0x7f020013;
        public static final int btnselector_back = 0x7f020014;
        public static final int btnselector_comments = 0x7f020015;
        public static final int btnselector_friends = 0x7f020016;
        public static final int btnselector_friends_albums = 0x7f020017;
        public static final int btnselector_group_albums = 0x7f020018;
        public static final int btnselector_home = 0x7f020019;
        public static final int btnselector_menu_join = 0x7f02001a;
        public static final int btnselector_menu_login = 0x7f02001b;
        public static final int btnselector_menu_refresh = 0x7f02001c;
        public static final int btnselector_menu_settings = 0x7f02001d;
        public static final int btnselector_my_albums = 0x7f02001e;
        public static final int btnselector_next = 0x7f02001f;
        public static final int btnselector_play = 0x7f020020;
        public static final int btnselector_prev = 0x7f020021;
        public static final int btnselector_settings = 0x7f020022;
        public static final int btnselector_share = 0x7f020023;
        public static final int bump_button_blue = 0x7f020024;
        public static final int bump_button_dark = 0x7f020025;
        public static final int bump_close = 0x7f020026;
        public static final int bump_close_button = 0x7f020027;
        public static final int bump_close_selected = 0x7f020028;
        public static final int bump_gradient = 0x7f020029;
        public static final int bump_gradient_2 = 0x7f02002a;
        public static final int bump_lefthand = 0x7f02002b;
        public static final int bump_nonetwork = 0x7f02002c;
        public static final int bump_notify = 0x7f02002d;
        public static final int bump_righthand = 0x7f02002e;
        public static final int bump_signal1 = 0x7f02002f;
        public static final int bump_signal2 = 0x7f020030;
        public static final int bump_signal3 = 0x7f020031;
        public static final int bump_signal4 = 0x7f020032;
        public static final int bump_white_low = 0x7f020033;
        public static final int comments_48 = 0x7f020034;
        public static final int comments_deselected_48 = 0x7f020035;
        public static final int comments_selected_48 = 0x7f020036;
        public static final int commentsicon_4g = 0x7f020037;
        public static final int dark_gradient_button_backgrounds = 0x7f020038;
        public static final int dark_header_gradient = 0x7f020039;
        public static final int emptyavatar = 0x7f02003a;
        public static final int facebook_icon = 0x7f02003b;
        public static final int fbconnect_light_large_long = 0x7f02003c;
        public static final int friends_albums_48 = 0x7f02003d;
        public static final int friends_albums_deselected_48 = 0x7f02003e;
        public static final int friends_albums_selected_48 = 0x7f02003f;
        public static final int friends_list_48 = 0x7f020040;
        public static final int friends_list_deselected_48 = 0x7f020041;
        public static final int friends_list_selected_48 = 0x7f020042;
        public static final int friendsalbumsicon_off_4g = 0x7f020043;
        public static final int friendsalbumsicon_on_4g = 0x7f020044;
        public static final int friendslisticon_4g = 0x7f020045;
        public static final int greencheckicon = 0x7f020046;
        public static final int group_albums_48 = 0x7f020047;
        public static final int group_albums_deselected_48 = 0x7f020048;
        public static final int group_albums_selected_48 = 0x7f020049;
        public static final int groupalbumsicon_off_4g = 0x7f02004a;
        public static final int groupalbumsicon_on_4g = 0x7f02004b;
        public static final int home = 0x7f02004c;
        public static final int home_deselected_48 = 0x7f02004d;
        public static final int home_selected_48 = 0x7f02004e;
        public static final int ic_hdpi_bigcolorhippiepix = 0x7f02004f;
        public static final int ic_hdpi_hippiepix = 0x7f020050;
        public static final int ic_menu_share = 0x7f020051;
        public static final int icon = 0x7f020052;
        public static final int indicator_input_error = 0x7f020053;
        public static final int join_deselected_48 = 0x7f020054;
        public static final int join_selected_48 = 0x7f020055;
        public static final int kodakgallerylogo = 0x7f020056;
        public static final int kodakgallerylogo2x = 0x7f020057;
        public static final int light_gradient = 0x7f020058;
        public static final int light_gradient_button_backgrounds = 0x7f020059;
        public static final int light_header_gradient = 0x7f02005a;
        public static final int like_48 = 0x7f02005b;
        public static final int like_deselected_48 = 0x7f02005c;
        public static final int like_selected_48 = 0x7f02005d;
        public static final int login_deselected_48 = 0x7f02005e;
        public static final int login_selected_48 = 0x7f02005f;
        public static final int menu_settings_deselected_48 = 0x7f020060;
        public static final int menu_settings_selected_48 = 0x7f020061;
        public static final int my_albums_48 = 0x7f020062;
        public static final int my_albums_deselected_48 = 0x7f020063;
        public static final int my_albums_selected_48 = 0x7f020064;
        public static final int myalbumsicon_off_4g = 0x7f020065;
        public static final int myalbumsicon_on_4g = 0x7f020066;
        public static final int next_48 = 0x7f020067;
        public static final int next_deselected_48 = 0x7f020068;
        public static final int next_selected_48 = 0x7f020069;
        public static final int play_48 = 0x7f02006a;
        public static final int play_deselected_48 = 0x7f02006b;
        public static final int play_selected_48 = 0x7f02006c;
        public static final int poptip_arrow_down = 0x7f02006d;
        public static final int poptip_arrow_up = 0x7f02006e;
        public static final int poptip_box = 0x7f02006f;
        public static final int previous_48 = 0x7f020070;
        public static final int previous_deselected_48 = 0x7f020071;
        public static final int previous_selected_48 = 0x7f020072;
        public static final int refresh_deselected_48 = 0x7f020073;
        public static final int refresh_selected_48 = 0x7f020074;
        public static final int rounded_green = 0x7f020075;
        public static final int roundedredshape = 0x7f020076;
        public static final int settings_48 = 0x7f020077;
        public static final int settings_deselected_48 = 0x7f020078;
        public static final int settings_selected_48 = 0x7f020079;
        public static final int shape_background_grey = 0x7f02007a;
        public static final int shape_background_yellow = 0x7f02007b;
        public static final int shape_list_gradient = 0x7f02007c;
        public static final int share_deselected_48 = 0x7f02007d;
        public static final int share_selected_48 = 0x7f02007e;
        public static final int splash_flat = 0x7f02007f;
        public static final int splash_landscape = 0x7f020080;
        public static final int take_add_photo_48 = 0x7f020081;
        public static final int take_add_photo_deselected_48 = 0x7f020082;
        public static final int take_add_photo_selected_48 = 0x7f020083;
        public static final int tall_alpha_gradient = 0x7f020084;
        public static final int unlike_48 = 0x7f020085;
        public static final int unlike_deselected_48 = 0x7f020086;
        public static final int unlike_selected_48 = 0x7f020087;
    }

    public static final class id {
        public static final int toast_layout_root = 0x7f0c002d;
        public static final int subjectIcon = 0x7f0c0025;
        public static final int subjectName = 0x7f0c0026;
        public static final int objectIcon = 0x7f0c003b;
        public static final int errorMessage = 0x7f0c002f;
        public static final int cancelButton = 0x7f0c0024;
        public static final int okButton = 0x7f0c0023;
        public static final int sentence = 0x7f0c0028;
        public static final int when = 0x7f0c0027;
        public static final int photoName = 0x7f0c0058;
        public static final int shareButton = 0x7f0c0038;
        public static final int playButton = 0x7f0c0039;
        public static final int upload = 0x7f0c0060;
        public static final int progressbar = 0x7f0c001f;
        public static final int relativeLayout1 = 0x7f0c0020;
        public static final int imageView1 = 0x7f0c002e;
        public static final int progressBar = 0x7f0c007d;
        public static final int welcome = 0x7f0c007e;
        public static final int yourFriend = 0x7f0c007f;
        public static final int thumbnail = 0x7f0c007c;
        public static final int progressBar1 = 0x7f0c007b;
        public static final int remainAnonButton = 0x7f0c0075;
        public static final int speedbumpSignin = 0x7f0c0078;
        public static final int speedbumpJoin = 0x7f0c0079;
        public static final int speedbumpAnon = 0x7f0c007a;
        public static final int refresh = 0x7f0c0080;
        public static final int likePicture = 0x7f0c0081;
        public static final int commentPicture = 0x7f0c0082;
        public static final int unlikePicture = 0x7f0c0083;
        public static final int deletePicture = 0x7f0c0085;
        public static final int useAsAvatar = 0x7f0c0084;
        public static final int aboutme = 0x7f0c0086;
        public static final int joinbyid = 0x7f0c0087;
        public static final int shareApp = 0x7f0c0089;
        public static final int signout = 0x7f0c0088;
        public static final int signin = 0x7f0c008a;
        public static final int join = 0x7f0c008b;
        public static final int register = 0x7f0c008c;
        public static final int dev_settings = 0x7f0c008d;
        public static final int switchToGrid = 0x7f0c008e;
        public static final int switchToList = 0x7f0c008f;
        public static final int shareGroup = 0x7f0c0090;
        public static final int leaveGroup = 0x7f0c0091;
        public static final int photoEditGeneric = 0x7f0c0092;
        public static final int photoEditKpt = 0x7f0c0093;
        public static final int photoRotateClockwise = 0x7f0c0094;
        public static final int photoRotateAntiClockwise = 0x7f0c0095;
        public static final int filterContributor = 0x7f0c0096;
        public static final int filterClear = 0x7f0c0097;
        public static final int cancelUpload = 0x7f0c0098;
        public static final int events = 0x7f0c0040;
        public static final int friendsOf = 0x7f0c003e;
        public static final int root = 0x7f0c0041;
        public static final int ownerAvatar = 0x7f0c0043;
        public static final int ownerName = 0x7f0c0044;
        public static final int dialogTitle = 0x7f0c0045;
        public static final int emailMe = 0x7f0c004a;
        public static final int tos1 = 0x7f0c004b;
        public static final int tos2 = 0x7f0c004c;
        public static final int albumType = 0x7f0c004f;
        public static final int newname = 0x7f0c004e;
        public static final int albumDateButton = 0x7f0c0050;
        public static final int albumDescription = 0x7f0c0051;
        public static final int groupAlbumButton = 0x7f0c0052;
        public static final int groupAlbumCaption = 0x7f0c0053;
        public static final int myAlbumButton = 0x7f0c0054;
        public static final int myAlbumCaption = 0x7f0c0055;
        public static final int webview = 0x7f0c0056;
        public static final int peeps = 0x7f0c0057;
        public static final int tipMessage = 0x7f0c005c;
        public static final int arrow_up = 0x7f0c005d;
        public static final int arrow_down = 0x7f0c005e;
        public static final int queueSummary = 0x7f0c005f;
        public static final int textView1 = 0x7f0c0065;
        public static final int signoutButton = 0x7f0c0064;
        public static final int shareEmail = 0x7f0c0067;
        public static final int shareSms = 0x7f0c0068;
        public static final int shareFacebook = 0x7f0c0069;
        public static final int shareQrcode = 0x7f0c006a;
        public static final int shareAddThis = 0x7f0c006b;
        public static final int signinTitle = 0x7f0c006d;
        public static final int userName = 0x7f0c0066;
        public static final int password = 0x7f0c0070;
        public static final int emailAddress = 0x7f0c006f;
        public static final int signInRequiredMessage = 0x7f0c006e;
        public static final int fbConnectButton = 0x7f0c0074;
        public static final int forgotPassword = 0x7f0c0073;
        public static final int signUpForFree = 0x7f0c0072;
        public static final int dontHaveAccount = 0x7f0c0071;
        public static final int dontHaveAnAccount = 0x7f0c0076;
        public static final int joinFirstName = 0x7f0c0046;
        public static final int joinEmailAddress = 0x7f0c0047;
        public static final int joinPassword = 0x7f0c0048;
        public static final int joinPassConf = 0x7f0c0049;
        public static final int albumListRoot = 0x7f0c0000;
        public static final int logoFrame = 0x7f0c0001;
        public static final int settings = 0x7f0c0002;
        public static final int newGroup = 0x7f0c0003;
        public static final int listFrame = 0x7f0c0004;
        public static final int notificationFrame = 0x7f0c0005;
        public static final int spacer2 = 0x7f0c0006;
        public static final int eventText = 0x7f0c0007;
        public static final int eventCountPadding = 0x7f0c0008;
        public static final int eventCount = 0x7f0c0009;
        public static final int eventProgress = 0x7f0c000a;
        public static final int emptyOverlay = 0x7f0c000b;
        public static final int tabs = 0x7f0c000c;
        public static final int emptyText = 0x7f0c000d;
        public static final int emptyText2 = 0x7f0c000e;
        public static final int allImageButton = 0x7f0c000f;
        public static final int allImageButtonText = 0x7f0c0010;
        public static final int myImageButton = 0x7f0c0011;
        public static final int myImageButtonText = 0x7f0c0012;
        public static final int friendsImageButton = 0x7f0c0013;
        public static final int friendsImageButtonText = 0x7f0c0014;
        public static final int groupImageButton = 0x7f0c0015;
        public static final int groupImageButtonText = 0x7f0c0016;
        public static final int albumIcon = 0x7f0c0017;
        public static final int photoCaption = 0x7f0c0018;
        public static final int uploadedDate = 0x7f0c0019;
        public static final int uploaderIcon = 0x7f0c001a;
        public static final int uploaderName = 0x7f0c001b;
        public static final int photoDims = 0x7f0c001c;
        public static final int commentsButton = 0x7f0c001d;
        public static final int interactionCount = 0x7f0c001e;
        public static final int title = 0x7f0c0021;
        public static final int commentText = 0x7f0c0022;
        public static final int headerFrame = 0x7f0c0029;
        public static final int backButton = 0x7f0c002a;
        public static final int likeButton = 0x7f0c002b;
        public static final int comments = 0x7f0c002c;
        public static final int plusButton = 0x7f0c0030;
        public static final int evaTitle = 0x7f0c0031;
        public static final int grid = 0x7f0c0032;
        public static final int imageHead = 0x7f0c0033;
        public static final int contribHead = 0x7f0c0034;
        public static final int commentsHead = 0x7f0c0035;
        public static final int list = 0x7f0c0036;
        public static final int bottomBar = 0x7f0c0037;
        public static final int peepsButton = 0x7f0c003a;
        public static final int LinearLayout1 = 0x7f0c003c;
        public static final int ImageView1 = 0x7f0c003d;
        public static final int doneButton = 0x7f0c003f;
        public static final int image = 0x7f0c0042;
        public static final int termsOfService = 0x7f0c004d;
        public static final int photoBottomBar = 0x7f0c0059;
        public static final int prevButton = 0x7f0c005a;
        public static final int nextButton = 0x7f0c005b;
        public static final int buttonBar = 0x7f0c0061;
        public static final int topframe = 0x7f0c0062;
        public static final int imageFrame = 0x7f0c0063;
        public static final int imageViewD1 = 0x7f0c006c;
        public static final int slideImage = 0x7f0c0077;
    }

    public static final class layout {
        public static final int async = 0x7f030003;
        public static final int eva = 0x7f030008;
        public static final int error_toast = 0x7f030007;
        public static final int eventrow = 0x7f030009;
        public static final int events = 0x7f03000a;
        public static final int main = 0x7f03000d;
        public static final int newaccount = 0x7f030010;
        public static final int newalbum = 0x7f030011;
        public static final int newalbumtypedialog = 0x7f030012;
        public static final int peeps = 0x7f030014;
        public static final int photo = 0x7f030016;
        public static final int poptip = 0x7f030017;
        public static final int queue = 0x7f030018;
        public static final int registerdialog = 0x7f030019;
        public static final int select_images = 0x7f03001a;
        public static final int select_images_griditem = 0x7f03001b;
        public static final int signindialog = 0x7f03001f;
        public static final int slideshow = 0x7f030022;
        public static final int speedbumpdialog = 0x7f030023;
        public static final int splash = 0x7f030024;
        public static final int upload = 0x7f030025;
        public static final int party = 0x7f030013;
        public static final int comments = 0x7f030006;
        public static final int comment_item = 0x7f030005;
        public static final int comment_entry = 0x7f030004;
        public static final int welcome_group = 0x7f030027;
        public static final int settings_signout = 0x7f03001c;
        public static final int welcome_webview = 0x7f030028;
        public static final int kinalbumlist = 0x7f03000b;
        public static final int albumlist = 0x7f030000;
        public static final int list_item = 0x7f03000c;
        public static final int albumthumblistrow = 0x7f030002;
        public static final int albumlistrow = 0x7f030001;
        public static final int nativeparty = 0x7f03000e;
        public static final int nativepartyimage = 0x7f03000f;
        public static final int people_dialog = 0x7f030015;
        public static final int sharedialog = 0x7f03001d;
        public static final int signin = 0x7f03001e;
        public static final int signindialognew = 0x7f030020;
        public static final int signindialognew2 = 0x7f030021;
        public static final int uploading_dialog = 0x7f030026;
    }

    public static final class menu {
        public static final int home = 0x7f0b0003;
        public static final int home_sliding = 0x7f0b0004;
        public static final int photo = 0x7f0b0006;
        public static final int album = 0x7f0b0000;
        public static final int album_context = 0x7f0b0001;
        public static final int list_context = 0x7f0b0005;
        public static final int uploads_context = 0x7f0b0008;
        public static final int thumblist_context = 0x7f0b0007;
        public static final int albumlist = 0x7f0b0002;
    }

    public static final class raw {
        public static final int bump_blip = 0x7f050000;
    }

    public static final class string {
        /**  Application name 
         */
        public static final int app_name = 0x7f070021;
        public static final int bump_invalid_key = 0x7f070001;
        public static final int bump_other_canceled = 0x7f070000;
        public static final int bump_again = 0x7f070002;
        public static final int bump_to_connect = 0x7f070003;
        public static final int bump_successful = 0x7f070004;
        public static final int bump_cannot_connect = 0x7f070005;
        public static final int bump_confirm_connect = 0x7f070006;
        public static final int bump_connected = 0x7f070007;
        public static final int bump_connecting = 0x7f070008;
        public static final int bump_edit_name = 0x7f070009;
        public static final int bump_no_network = 0x7f07000a;
        public static final int bump_check_network = 0x7f07000b;
        public static final int bump_please_wait = 0x7f07000c;
        public static final int bump_unsupported = 0x7f07000d;
        public static final int bump_waiting_for = 0x7f07000e;
        public static final int bump_warming_up = 0x7f07000f;
        public static final int bump_you_canceled = 0x7f070010;
        public static final int bump_no_match = 0x7f070011;
        public static final int bump_only_share = 0x7f070012;
        public static final int bump_app_unsupp = 0x7f070013;
        public static final int bump_other_error = 0x7f070014;
        public static final int bump_no_location_ipod = 0x7f070015;
        public static final int bump_no_location_iphone = 0x7f070016;
        public static final int bump_bad_location = 0x7f070017;
        public static final int bump_no_matches = 0x7f070018;
        public static final int bump_two_times = 0x7f070019;
        public static final int bump_slow_network = 0x7f07001a;
        public static final int bump_old_version = 0x7f07001b;
        public static final int bump_yes = 0x7f07001c;
        public static final int bump_no = 0x7f07001d;
        public static final int bump_no_location = 0x7f07001e;
        public static final int bump_default_action = 0x7f07001f;
        public static final int hello = 0x7f070020;
        public static final int search_hint = 0x7f070022;
    }

    public static final class style {
        public static final int h1 = 0x7f080002;
        public static final int h2 = 0x7f080003;
        public static final int h3 = 0x7f080004;
        public static final int h4 = 0x7f080005;
        public static final int leftGreyButton = 0x7f080007;
        public static final int tinytabtext = 0x7f080006;
        public static final int greyButton = 0x7f080008;
        public static final int linkButton = 0x7f08000d;
        public static final int White = 0x7f080009;
        public static final int basic = 0x7f08000a;
        public static final int PCategory = 0x7f08000b;
        public static final int PreferencesTheme = 0x7f08000c;
        public static final int font = 0x7f080001;
        public static final int BumpDialog = 0x7f080000;
    }

    public static final class styleable {
        /** <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #ImageView3D_leftEndColor com.zalvirex.gallery:leftEndColor}</code></td><td></td></tr>
         * <tr><td><code>{@link #ImageView3D_leftStartColor com.zalvirex.gallery:leftStartColor}</code></td><td></td></tr>
         * <tr><td><code>{@link #ImageView3D_rightEndColor com.zalvirex.gallery:rightEndColor}</code></td><td></td></tr>
         * <tr><td><code>{@link #ImageView3D_rightStartColor com.zalvirex.gallery:rightStartColor}</code></td><td></td></tr>
         * <tr><td><code>{@link #ImageView3D_topColor com.zalvirex.gallery:topColor}</code></td><td></td></tr>
         * </table>
         * @see #ImageView3D_leftEndColor
         * @see #ImageView3D_leftStartColor
         * @see #ImageView3D_rightEndColor
         * @see #ImageView3D_rightStartColor
         * @see #ImageView3D_topColor
         */
        public static final int[] ImageView3D = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004
        };
        /**
          *           <p>This symbol is the offset where the {@link com.zalvirex.gallery.R.attr#leftEndColor}
          *           attribute's value can be found in the {@link #ImageView3D} array.
          * @attr name com.zalvirex.gallery:leftEndColor
          */
        public static final int ImageView3D_leftEndColor = 2;
        /**
          *           <p>This symbol is the offset where the {@link com.zalvirex.gallery.R.attr#leftStartColor}
          *           attribute's value can be found in the {@link #ImageView3D} array.
          * @attr name com.zalvirex.gallery:leftStartColor
          */
        public static final int ImageView3D_leftStartColor = 1;
        /**
          *           <p>This symbol is the offset where the {@link com.zalvirex.gallery.R.attr#rightEndColor}
          *           attribute's value can be found in the {@link #ImageView3D} array.
          * @attr name com.zalvirex.gallery:rightEndColor
          */
        public static final int ImageView3D_rightEndColor = 4;
        /**
          *           <p>This symbol is the offset where the {@link com.zalvirex.gallery.R.attr#rightStartColor}
          *           attribute's value can be found in the {@link #ImageView3D} array.
          * @attr name com.zalvirex.gallery:rightStartColor
          */
        public static final int ImageView3D_rightStartColor = 3;
        /**
          *           <p>This symbol is the offset where the {@link com.zalvirex.gallery.R.attr#topColor}
          *           attribute's value can be found in the {@link #ImageView3D} array.
          * @attr name com.zalvirex.gallery:topColor
          */
        public static final int ImageView3D_topColor = 0;
    }

    public static final class xml {
        public static final int dev_settings = 0x7f040000;
        public static final int searchable = 0x7f040001;
        public static final int settings = 0x7f040002;
    }
}
