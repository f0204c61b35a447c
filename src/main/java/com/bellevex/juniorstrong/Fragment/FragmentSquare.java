/*
 * Shows six image tiles, each of which opens SquareTagActivity for one tag. Every click builds a
 * fresh Intent in the shared intent field. It carries "url", which is path with the tile's tag id
 * appended (9 to 14), and a "title" shown for that tag. Clicks on any other view fall through to
 * default and do nothing.
 */
package com.bellevex.juniorstrong.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bellevex.juniorstrong.Activity.SquareTagActivity;
import com.bellevex.juniorstrong.R;

public class FragmentSquare extends Fragment implements View.OnClickListener {
    private View view;
    /**
     * Each of these six views is given this fragment as its click listener in initViews; onClick
     * tells them apart by view id.
     */
    private ImageView ivDrawer, ivDancer, ivSinger, ivToy, ivJunior, ivGoodBoy;
    private Intent intent;
    /**
     * path ends in "tid=", so appending an int yields the full query; for example, path + 9 ends
     * in tid=9.
     */
    String path = "https://www.app-server.example/index.php/port/task/user_show?tid=";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_square, container, false);
        initViews();
        return view;
    }

    private void initViews() {
        ivDrawer = (ImageView) view.findViewById(R.id.iv_square_draw);
        ivDancer = (ImageView) view.findViewById(R.id.iv_square_dance);
        ivSinger = (ImageView) view.findViewById(R.id.iv_square_sing);
        ivToy = (ImageView) view.findViewById(R.id.iv_square_toy);
        ivGoodBoy = (ImageView) view.findViewById(R.id.iv_square_goodboy);
        ivJunior = (ImageView) view.findViewById(R.id.iv_square_juniorstrong);
        ivDrawer.setOnClickListener(this);
        ivDancer.setOnClickListener(this);
        ivSinger.setOnClickListener(this);
        ivToy.setOnClickListener(this);
        ivGoodBoy.setOnClickListener(this);
        ivJunior.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_square_draw:
                // A new Intent per click keeps extras from an earlier tile from carrying over into
                // this one.
                intent = new Intent();
                intent.setClass(getActivity(), SquareTagActivity.class);
                // Concatenating String and int gives the text form of the number, so the url ends
                // in tid=9.
                intent.putExtra("url", path + 9);
                intent.putExtra("title", "我是小画家");
                startActivity(intent);
                break;
            case R.id.iv_square_dance:
                intent = new Intent();
                intent.setClass(getActivity(), SquareTagActivity.class);
                intent.putExtra("url", path + 10);
                intent.putExtra("title", "酷舞空间");
                startActivity(intent);
                break;
            case R.id.iv_square_sing:
                intent = new Intent();
                intent.setClass(getActivity(), SquareTagActivity.class);
                intent.putExtra("url", path + 11);
                intent.putExtra("title", "在歌声中成长");
                startActivity(intent);
                break;
            case R.id.iv_square_toy:
                intent = new Intent();
                intent.setClass(getActivity(), SquareTagActivity.class);
                intent.putExtra("url", path + 12);
                intent.putExtra("title", "\u036f童话世界");
                startActivity(intent);
                break;
            case R.id.iv_square_goodboy:
                intent = new Intent();
                intent.setClass(getActivity(), SquareTagActivity.class);
                intent.putExtra("url", path + 13);
                intent.putExtra("title", "品德少年");
                startActivity(intent);
                break;
            case R.id.iv_square_juniorstrong:
                intent = new Intent();
                intent.setClass(getActivity(), SquareTagActivity.class);
                // The tag ids run 9, 10, 11, 12, 13, 14 for draw, dance, sing, toy, goodboy and
                // juniorstrong, in the order the cases appear.
                intent.putExtra("url", path + 14);
                intent.putExtra("title", "英雄出少年");
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
