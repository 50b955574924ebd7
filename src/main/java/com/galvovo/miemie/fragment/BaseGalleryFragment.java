/*
 * Gallery grid for subclasses. onCreateView lists device images newest first, with a leading null
 * entry for a camera cell when mIsShowCamera is set, and wires the clicks. The camera cell takes a
 * photo into a temp file; a grid image passes its path directly; the footer picks through
 * ACTION_GET_CONTENT. Picked content is copied to a temp file first, so photoSelected always
 * receives a file path. cantTakePhoto gates every entry, and initViews and setFooterBar let
 * subclasses adjust the view.
 */
package com.galvovo.miemie.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvovo.miemie.R;
import com.galvovo.miemie.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 相册网格：首格可为拍照，其后是设备里的图片；选中或拍好的照片交给 photoSelected
 */
public abstract class BaseGalleryFragment extends BaseFragment {
    private static final int REQUEST_CAMERA = 100;
    /**
     * Read only in onCreateView, so a subclass must set it before the view is built.
     */
    protected boolean mIsShowCamera;
    private TextView mFooterBar;
    /**
     * Set by setFooterBar; onActivityResult matches picker results against it.
     */
    private int mPickRequest;
    /**
     * Holds the latest temp file, whether from the camera or a copied pick; each new action
     * replaces it.
     */
    private File mTmpFile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gallery, container, false);
        mFooterBar = (TextView) view.findViewById(R.id.footer_bar);
        // Runs after mFooterBar is found, so subclasses may call setFooterBar from here.
        initViews();
        final List<String> photos = new ArrayList<>();
        if (mIsShowCamera) {
            // The null entry marks the camera cell, which both getView and the click handler test
            // for.
            photos.add(null);
        }
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        while (cursor != null && cursor.moveToNext()) {
            photos.add(cursor.getString(0));
        }
        if (cursor != null) {
            cursor.close();
        }
        GridView grid = (GridView) view.findViewById(R.id.grid);
        // Resource id 0 is never inflated because getView builds every cell itself.
        grid.setAdapter(new ArrayAdapter<String>(getActivity(), 0, photos) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View cell;
                if (getItem(position) == null) {
                    TextView camera = new TextView(getContext());
                    camera.setText("拍照");
                    camera.setGravity(Gravity.CENTER);
                    camera.setBackgroundResource(R.color.bg_gray);
                    cell = camera;
                } else {
                    ImageView image = new ImageView(getContext());
                    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Decodes at 1/8 per side: a 4000×3000 photo loads as 500×375.
                    options.inSampleSize = 8;
                    image.setImageBitmap(BitmapFactory.decodeFile(getItem(position), options));
                    cell = image;
                }
                // Cell height is a third of the grid's width.
                cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, parent.getWidth() / 3));
                return cell;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Camera is checked first; showCameraAction applies cantTakePhoto itself.
                if (photos.get(position) == null) {
                    showCameraAction();
                } else if (!cantTakePhoto()) {
                    photoSelected(photos.get(position), false);
                }
            }
        });
        mFooterBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!cantTakePhoto()) {
                    startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), mPickRequest);
                }
            }
        });
        return view;
    }

    protected void initViews() {
    }

    /**
     * Receives a local file path; isFromCamera is true only for the camera result.
     */
    protected abstract void photoSelected(String photoPath, boolean isFromCamera);

    /**
     * Hook that blocks every photo action when it returns true; the default allows all.
     */
    protected boolean cantTakePhoto() {
        return false;
    }

    //显示底栏“从相册选择”，选图用给定的请求码
    protected void setFooterBar(int requestCode) {
        mPickRequest = requestCode;
        mFooterBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void showCameraAction() {
        if (cantTakePhoto()) {
            return;
        }
        // The camera app writes into this file through EXTRA_OUTPUT, and onActivityResult reads it
        // back.
        mTmpFile = FileUtils.createTmpFile(getActivity());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTmpFile));
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // A zero-length file means the camera wrote nothing, so nothing is selected.
        if (requestCode == REQUEST_CAMERA && mTmpFile.length() > 0) {
            photoSelected(mTmpFile.getAbsolutePath(), true);
        } else if (requestCode == mPickRequest && data != null) {
            //选中的图片先拷成本地文件
            mTmpFile = FileUtils.createTmpFile(getActivity());
            try {
                InputStream in = getActivity().getContentResolver().openInputStream(data.getData());
                OutputStream out = new FileOutputStream(mTmpFile);
                byte[] buffer = new byte[8192];
                // Copies in 8 KB chunks until read returns 0 or -1.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                in.close();
                out.close();
                photoSelected(mTmpFile.getAbsolutePath(), false);
            } catch (Exception e) {
                // On any failure, photoSelected is not called.
                e.printStackTrace();
            }
        }
    }
}
