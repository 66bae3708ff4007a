/*
 * Driver home screen with a map. On creation it checks for a confirmed order still in progress and
 * offers to open it. On each resume it reloads the account name and avatar and starts polling for
 * unconfirmed new orders, whose count appears as a badge. An online/offline toggle asks for
 * confirmation, sends the current map position, and on success updates both the stored isline flag
 * and the state field. Tapping the avatar opens a sheet to shoot or pick a photo, which is cropped
 * into the file at uri, shown and uploaded, so that flow relies on initData having set uri first.
 */
package fenlelin.app.page.driver;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import fenlelin.app.R;
import fenlelin.app.base.AppAMapFragmentActivity;
import fenlelin.app.base.AppRepeatCheck;
import fenlelin.app.page.driver.my.MyActivity;
import fenlelin.app.page.driver.order.MyOrderActivity;
import fenlelin.app.page.driver.order.NewOrderActivity;
import fenlelin.app.page.driver.order.OrderDetailActivity;
import fenlelin.app.util.FullScreenControl;
import fenlelin.app.widget.imageView.ImageAssist;
import fenlelin.app.widget.imageView.RoundedImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import vdcs.app.AppDataI;
import vdcs.app.AppRequest;
import vdcs.app.AppResponse;
import vdcs.app.lib.AppAssistImage;
import vdcs.app.lib.AppCacheBitmap;
import vdcs.app.lib.AppIO;
import vdcs.util.code.utilJSONArray;
import vdcs.util.utilCommon;

/**
 * 司机首页
 */

public class DriverHomeActivity extends AppAMapFragmentActivity implements View.OnClickListener, AppRepeatCheck.AppCheckRepeatDo {
    LinearLayout driver_home_my;
    Button driver_my_order, driver_my_neworder, mydriver_home_score;
    TextView order_number;
    private AlertDialog dialog;
    Uri uri;
    /**
     * Used three ways: as both crop aspect values (equal, so the crop is square), as the crop
     * output width and height, and as the decode bounds for the avatar.
     */
    public static int portraitSize = 300;
    RoundedImageView my_image;
    TextView my_account, go_online;
    /**
     * onActivityResult routes on these codes. REQ_LOCAL covers a camera shot and, below API 19, a
     * gallery pick. REQ_LOCAL2 is a document-picker pick, and REQ_PHOTOZOOM is a finished crop.
     */
    public static final int REQ_LOCAL = 0x15;// 拍照获取照片
    public static final int REQ_LOCAL2 = 0x16;// 相册获取照片
    public static final int REQ_PHOTOZOOM = 0x17; // 获取剪切之后的图片
    TextView driver_home_state, driver_home_prompt_message, driver_home_state_name;
    /**
     * Each new-order poll replaces this with the latest table list.
     */
    utilJSONArray array;
    String routes, start_lat, start_lng, end_lat, end_lng;

    /**
     * Mirrors the displayed online status. Only setOnLine and setOffLine change it, and onClick
     * and showDialog read it to decide which way the toggle goes.
     */
    String state = "offline"; //offline\online
    String action = "give";
    StringBuffer buffer = new StringBuffer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        array = new utilJSONArray();
        // initView must run before initLine and initControl, because both use the views it looks
        // up.
        initView();
        // Restores the last saved online state from ua before any request is made.
        initLine();
        initControl();
        // Runs once per creation. If a confirmed current order exists, a dialog offers to jump to
        // it.
        initOrderData();
        initFullScreenBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Name and avatar reload on every resume, not only at creation.
        initData();
        // Registers this activity, as an AppCheckRepeatDo, with the repeat checker using the 3000
        // argument. Its repeatDo fetches the new-order count, and onPause and onDestroy cancel the
        // check again.
        AppRepeatCheck.repeatCheck(-1, 3000, getActivity());
    }

    View systemBar, headbar;

    private void initFullScreenBar() {
        ArrayList<View> list = new ArrayList<View>();
        systemBar = $(R.id.driver_home_sysyem_bg);
        headbar = $(R.id.driver_home_title_bg);
        list.add(systemBar);
        list.add(headbar);
        // Hands the system-bar background and the title background to FullScreenControl together,
        // with 0 as the last argument.
        FullScreenControl.initFullScreenBar(getActivity(), systemBar, list, 0);
    }

    @Override
    public void initView() {
        ctl.headbar.setTitle("司机");
        // The back button is hidden on this home screen.
        ctl.headbar.backDisplay(false);
        driver_my_order = (Button) $(R.id.driver_my_order);
        driver_home_my = (LinearLayout) $(R.id.driver_home_my);
        driver_my_neworder = (Button) $(R.id.driver_my_neworder);
        my_image = (RoundedImageView) $(R.id.driver_my_image);
        my_account = (TextView) $(R.id.driver_my_account);
        order_number = (TextView) $(R.id.driver_order_number);
        go_online = (TextView) $(R.id.driver_home_go_online);
        // go_online and the score button get their listeners here; the other clickable views get
        // theirs in initControl.
        go_online.setOnClickListener(this);

        mydriver_home_score = (Button) $(R.id.mydriver_home_score);
        mydriver_home_score.setOnClickListener(this);
        driver_home_state = (TextView) $(R.id.driver_home_state);
        driver_home_state = (TextView) $(R.id.driver_home_state);
        driver_home_state_name = (TextView) $(R.id.driver_home_state_name);
        driver_home_prompt_message = (TextView) $(R.id.driver_home_prompt_message);
    }

    private void initControl() {
        driver_home_my.setOnClickListener(this);
        driver_my_order.setOnClickListener(this);
        driver_my_neworder.setOnClickListener(this);
        my_image.setOnClickListener(this);
    }


    /**
     * Calls account.info without a progress indicator. On success it shows the name and loads the
     * avatar into my_image.
     */
    public void initData() {
        AppRequest areq = requestAPI("account.info");
        areq.progress_display = false;
        areq.request(new AppResponse.ListenerSucceed() {
            @Override
            public void onSucceed(AppDataI dataObj) {
                String name = dataObj.getString("names");
                my_account.setText(name);
                AppCacheBitmap bcCache = new AppCacheBitmap(getActivity());
                String fileName = dataObj.getString("avatar");
                if (fileName != null) {
                    // Keeps only the last path segment with a leading slash; for example,
                    // a/b/c.jpg becomes /c.jpg.
                    String[] arr = fileName.split("/");
                    fileName = arr[arr.length - 1];
                    fileName = "/" + fileName;
                }

                // uri points at that file name inside the bitmap cache folder. The camera and the
                // crop later write the new avatar to the same place.
                uri = Uri.parse("file://" + bcCache.toSureFolderExist() + fileName);
                AppAssistImage.setLoadType(false, false);
                // The loader receives the remote avatar path, the local file name and portraitSize
                // for both bounds.
                AppAssistImage.loader_sdcard(my_image, dataObj.getString
                        ("avatar"), fileName, "", getActivity(), portraitSize, portraitSize);
            }
        });
    }

    /**
     * 获取新订单的数量
     */
    private void initNewOrderNumber() {
        // Requests page 1, up to 10 rows, of current orders with isconfirm 0. No progress
        // indicator is shown because this runs on every poll.
        AppRequest areq = requestAPI("order.manage");
        areq.pushVar("isconfirm", 0);
        areq.pushVar("type", "now");
        areq.pushVar("page", 1);
        areq.pushVar("listnum", 10);
        areq.progress_display = false;
        areq.request(new AppResponse.ListenerJ() {

            @Override
            public void onSucceed(AppDataI dataObj) {
                // Overwrites the field array, not a local one, each time a poll succeeds.
                array = (utilJSONArray) dataObj.queryTableList();
                if (array != null && array.size() > 0) {
                    // The badge shows the response's rows value rather than the list size. An
                    // empty or missing list hides the badge instead.
                    String orderNumber = dataObj.getString("rows");
                    order_number.setVisibility(View.VISIBLE);
                    order_number.setText("" + orderNumber);
                    // The server message is shown as a tip on every poll that finds orders.
                    tips(dataObj.getHead("message"));
                } else {
                    order_number.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailed(AppDataI dataObj) {
                tips(dataObj.getHead("message"));
            }

            @Override
            public void onError() {
            }
        });
    }

    /**
     * Same endpoint as the new-order poll, but with isconfirm 1 and the default progress display.
     */
    public void initOrderData() {
        AppRequest areq = requestAPI("order.manage");
        areq.pushVar("isconfirm", 1);
        areq.pushVar("type", "now");
        areq.pushVar("page", 1);
        areq.pushVar("listnum", 10);
        areq.request(new AppResponse.ListenerSucceed() {
            @Override
            public void onSucceed(AppDataI dataObj) {
                utilJSONArray array = (utilJSONArray) dataObj.queryTableList();
                // rows is parsed with utilCommon.toInt, and the list is read only when rows is
                // above 0. Only the first row's orderno and action are passed on.
                int rows = utilCommon.toInt(dataObj.getString("rows"));
                if (rows > 0) {
                    String orderno = array.getJSONObject(0).getString("orderno");
                    String actionType = array.getJSONObject(0).getString("action");
                    orderDialog(orderno, actionType);
                }
            }
        });
    }

    public void initLine() {
        // ua holds the isline flag that setLine writes as "1" or "0". Any value other than "1"
        // shows the screen as offline.
        if (ua.get("isline").equals("1")) {
            setLine(true);
        } else {
            setLine(false);
        }
    }


    //上线
    public void initOnline() {
        // Sends action online with my_lat and my_lng from the map base class. The screen switches
        // only after the server reports success; a failure only shows the message, and errors are
        // ignored.
        AppRequest areq = requestAPI("account.line");
        areq.pushVar("action", "online");
        areq.pushVar("lat", my_lat);
        areq.pushVar("lng", my_lng);
        areq.request(new AppResponse.ListenerJ() {
            @Override
            public void onSucceed(AppDataI dataObj) {
                tips(dataObj.getHead("message"));
                setLine(true);
            }

            @Override
            public void onFailed(AppDataI dataObj) {
                tips(dataObj.getHead("message"));
            }

            @Override
            public void onError() {
            }
        });
    }

    public void initOffline() {
        // Mirror of initOnline with action offline: the screen switches to offline only on
        // success.
        AppRequest areq = requestAPI("account.line");
        areq.pushVar("action", "offline");
        areq.pushVar("lng", my_lng);
        areq.pushVar("lat", my_lat);
        areq.request(new AppResponse.ListenerJ() {
            @Override
            public void onSucceed(AppDataI dataObj) {
                tips(dataObj.getHead("message"));
                setLine(false);
            }

            @Override
            public void onFailed(AppDataI dataObj) {
                tips(dataObj.getHead("message"));
            }

            @Override
            public void onError() {
            }
        });
    }

    /**
     * 设置：上线、下线  页面显示
     *
     * @param isline true：在线状态
     */
    public void setLine(boolean isline) {
        // Saving the flag before updating the views means the next initLine restores this same
        // state.
        ua.set("isline", isline ? "1" : "0");
        if (isline) {
            setOnLine();
        } else {
            setOffLine();
        }

    }

    public void setOnLine() {
        driver_home_state.setText("在线");
        go_online.setText("下线");
        driver_home_state_name.setTextColor(getResources().getColor(R.color.m));
        driver_home_state.setTextColor(getResources().getColor(R.color.m));
        // The prompt message is visible only while offline.
        driver_home_prompt_message.setVisibility(View.GONE);
        state = "online";
    }

    public void setOffLine() {
        driver_home_state.setText("离线");
        go_online.setText("上线");
        driver_home_state_name.setTextColor(getResources().getColor(R.color.w));
        driver_home_state.setTextColor(getResources().getColor(R.color.w));
        driver_home_prompt_message.setVisibility(View.VISIBLE);
        state = "offline";

    }

    @Override
    public void onClick(View v) {
        // One listener serves both the screen's views and the three buttons of the avatar sheet
        // built in showPortraitDialog. That is why the page_my_modify ids are handled here.
        switch (v.getId()) {
            case R.id.driver_home_my:
                go(MyActivity.class);// 我的
                break;
            case R.id.driver_my_image:
                showPortraitDialog();
                break;

            case R.id.driver_my_neworder://新订单
                go(NewOrderActivity.class);
                break;
            case R.id.driver_my_order://我的订单
                go(MyOrderActivity.class);
                break;
            case R.id.mydriver_home_score://评分
                tips("此功能暂未开放，敬请期待");
                break;
            case R.id.driver_home_go_online: //上线、下线
                // state only picks the dialog wording here; the confirm button checks state again
                // to choose the request.
                if ("offline".equals(state)) {
                    showDialog("上线");
                } else {
                    showDialog("下线");
                }
                break;


            case R.id.page_my_modify_btn_camera:// 照相机获取图片
                openCamera();
                break;
            case R.id.page_my_modify_btn_album:// 从相册获取图片
                openGallery();
                break;
            case R.id.page_my_modify_btn_cancel:// 取消按钮
                if (dialog != null) {
                    dialog.dismiss();
                }
                break;
        }
    }

    public void orderDialog(final String orderno, final String actionType) {
        // The custom layout is installed on the dialog window right after show(), and its buttons
        // are then looked up in that window.
        final AlertDialog orderDialog = new AlertDialog.Builder(getActivity()).create();
        orderDialog.show();
        orderDialog.getWindow().setContentView(R.layout.ui_alertdialog);
        TextView title = (TextView) orderDialog.getWindow().findViewById(R.id.ui_alertdialog_txt);
        title.setText("您有未完成的订单,是否要跳转？");
        orderDialog.getWindow().findViewById(R.id.ui_alertdialog_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderDialog.dismiss();
            }
        });
        orderDialog.getWindow().findViewById(R.id.ui_alertdialog_sure_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderDialog.dismiss();
                // A fresh ctl.bundle is built right before go(), so no values from an earlier
                // navigation carry over.
                ctl.bundle = new Bundle();
                ctl.bundle.putString("orderno", orderno);
                ctl.bundle.putString("actionType", actionType);
                go(OrderDetailActivity.class);
            }
        });
    }


    /**
     * txt only shapes the question text. On confirm, state decides between initOnline and
     * initOffline, and the dialog closes at once without waiting for the request.
     */
    private void showDialog(final String txt) {
        final AlertDialog myDialog = new AlertDialog.Builder(getActivity()).create();
        myDialog.show();
        myDialog.getWindow().setContentView(R.layout.ui_alertdialog);
        TextView title = (TextView) myDialog.getWindow().findViewById(R.id.ui_alertdialog_txt);
        title.setText("您要选择" + txt + "吗？");
        myDialog.getWindow().findViewById(R.id.ui_alertdialog_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });
        myDialog.getWindow().findViewById(R.id.ui_alertdialog_sure_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("offline".equals(state)) {
                    initOnline();
                } else {
                    initOffline();
                }
                myDialog.dismiss();
            }
        });
    }

    /**
     * 选择图片方式dialog
     */
    public void showPortraitDialog() {
        // Builds a full-width sheet anchored to the bottom, using the shareWindow animation. It is
        // kept in the field dialog so that onClick and onActivityResult can dismiss it later.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.personal_my_modifyinfo_avatar, null);
        dialog = new AlertDialog.Builder(getActivity()).create();
        Window window = dialog.getWindow();
        // 设置显示动画
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.shareWindow);
        // Android requires requestWindowFeature to be called before content is added, so it comes
        // before show() and setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
        dialog.getWindow().setLayout(getResources().getDisplayMetrics().widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setContentView(view);
        //自定义dialog
        Button btn_camera = (Button) view.findViewById(R.id.page_my_modify_btn_camera);
        Button btn_album = (Button) view.findViewById(R.id.page_my_modify_btn_album);
        Button btn_cancel = (Button) view.findViewById(R.id.page_my_modify_btn_cancel);
        btn_camera.setOnClickListener(this);
        btn_album.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
    }

    /**
     * 调用照相机  相机拍照之后的保存路径uri
     */
    public void openCamera() {
        // 拍照后保存的路径
        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full photo into uri instead of returning a thumbnail. REQ_LOCAL
        // then sends the result on to the crop step.
        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(takePhotoIntent, REQ_LOCAL);
    }

    /**
     * 裁剪 相机拍照之后的Uri
     */
    public void startPhoneZoom(Uri _uri) {
        //裁剪
        Intent intent = new Intent("com.android.camera.action.CROP");
        // Crop request with equal aspect values, so the crop is square. The output is scaled to
        // portraitSize on each side and written as JPEG to uri. With return-data false no bitmap
        // comes back in the result, and the result returns as REQ_PHOTOZOOM.
        intent.setDataAndType(_uri, "image/*");// uri
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX , aspectY :宽高的比例
        intent.putExtra("aspectX", portraitSize);
        intent.putExtra("aspectY", portraitSize);
        // outputX outputX : 裁剪的图片质量
        intent.putExtra("outputX", portraitSize);
        intent.putExtra("outputY", portraitSize);
        // 指定路径
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("return-data", false);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        startActivityForResult(intent, REQ_PHOTOZOOM);
    }

    /**
     * 调用相册
     */
    public void openGallery() {
        Intent intent;
        // From API 19 the document picker is used, and its pick is cropped afterwards through
        // REQ_LOCAL2. Below API 19 the picker itself is asked to crop to uri and reports as
        // REQ_LOCAL, which then also passes through startPhoneZoom.
        if (Build.VERSION.SDK_INT >= 19) {
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT, null);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);// 指定路径
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra("return-data", false);
        }
        intent.setType("image/*");
        if (Build.VERSION.SDK_INT >= 19) {
            startActivityForResult(intent, REQ_LOCAL2);
        } else {
            intent.putExtra("crop", "true");
            // aspectX , aspectY :宽高的比例
            intent.putExtra("aspectX", portraitSize);
            intent.putExtra("aspectY", portraitSize);
            // outputX , outputY : 裁剪的图片质量
            intent.putExtra("outputX", portraitSize);
            intent.putExtra("outputY", portraitSize);
            startActivityForResult(intent, REQ_LOCAL);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result that is not RESULT_OK, such as a cancelled camera, matches no branch and does
        // nothing.
        if (resultCode == Activity.RESULT_OK && requestCode == REQ_LOCAL) {
            try {
                // Throws FileNotFoundException if nothing was written at uri; that skips the crop
                // and leaves the sheet open.
                ImageAssist.getBitMapByUri(getActivity(), uri, portraitSize, portraitSize);
                startPhoneZoom(uri);
                if (dialog != null) {
                    dialog.dismiss();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == REQ_LOCAL2) {
            // Turns the picked content Uri into a file path through ImageAssist, then crops from
            // that file. The crop output still goes to uri.
            String fileName = ImageAssist.getPath(getActivity(), data.getData());
            startPhoneZoom(Uri.fromFile(new File(fileName)));
        } else if (resultCode == Activity.RESULT_OK && requestCode == REQ_PHOTOZOOM) {
            // uri is opened twice: first to show the cropped image right away, then to decode a
            // bitmap for upload. An IOException in the first block does not stop the second.
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                my_image.setImageBitmap(BitmapFactory.decodeStream(in));
                if (dialog != null) {
                    dialog.dismiss();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                upLoadAvatar(BitmapFactory.decodeStream(in));
                if (dialog != null) {
                    dialog.dismiss();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 头像上传
     */
    public void upLoadAvatar(final Bitmap bitmap) {
        // The upload sends the file at uri encoded by AppIO.file2basecode, not the bitmap
        // argument. The bitmap is only shown again after success, and an empty encoding counts as
        // failure, so nothing is sent.
        String basecode = AppIO.file2basecode(uri.getPath());
        if ("".equals(basecode)) {
            tips("上传失败请重试");
        } else {
            AppRequest areq = requestAPI("account.modify.avatar");
            areq.pushPost("basecode", basecode);
            areq.request(new AppResponse.ListenerSucceed() {
                @Override
                public void onSucceed(AppDataI dataObj) {
                    my_image.setImageBitmap(bitmap);
                    tips("头像上传成功");
                }
            });
        }
    }


    @Override
    public int getLayoutID() {
        return R.layout.page_driver_mydriver_home;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppRepeatCheck.cancel_repeat();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the start in onResume, so new-order polling stops whenever the screen leaves
        // the foreground.
        AppRepeatCheck.cancel_repeat();
    }

    /**
     * 接口重写
     */
    @Override
    public void getMyAddress() {
        // After the base handling, silently reports my_lng and my_lat to account.modify.location
        // with action lng, and ignores the response.
        super.getMyAddress();
        AppRequest areq = requestAPI("account.modify.location");
        areq.pushVar("action", "lng");
        areq.pushVar("lng", my_lng);
        areq.pushVar("lat", my_lat);
        areq.progress_display = false;
        areq.request(new AppResponse.ListenerSucceed() {
            @Override
            public void onSucceed(AppDataI dataObj) {
            }
        });
    }

    @Override
    public void setSearchList(utilJSONArray arr) {

    }


    @Override
    public int initMapViewId() {
        // The map view that the base class works with.
        return R.id.driver_myhome_map;
    }

    @Override
    public int initSearchTextViewId() {
        return 0;
    }

    @Override
    public boolean setMarkercenter() {
        // Both map options from the base class are turned off for this screen.
        return false;
    }

    @Override
    public boolean setDriverRoute() {
        return false;
    }


    @Override
    public void repeatResult(boolean isSuccessed) {

    }

    @Override
    public boolean repeatDo() {
        // Each poll tick refreshes the new-order badge.
        initNewOrderNumber();
        return false;
    }
}
