/*
 * RecyclerView adapter for the video-editing material list, where each row is an image material
 * (view type 2) or a text material (any other type), chosen by the material's own type field.
 * bindHolder sizes the thumbnail from the screen width, then routes to bindImageHolder or
 * bindTextHolder, which wire clicks back to MaterialActionListener with the row position. Text
 * rows write edits straight into their TextMaterial through a TextWatcher kept in the EditText's
 * tag. The owner feeds in playingPosition and the current PlayableItem to drive the listen button.
 * localMode switches image loading to local files and the input limit to the local maximum.
 */
package com.iflytek.uvoice.create.video;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.The.voice.of.God.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iflytek.common.util.DensityUtils;
import com.iflytek.common.util.TextLengthFilter;
import com.iflytek.common.util.ScreenUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonbizhelper.image.ImageLoader;
import com.iflytek.domain.bean.ImageMaterial;
import com.iflytek.domain.bean.Material;
import com.iflytek.domain.bean.TextMaterial;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.musicplayer.PlayableItem;
import com.iflytek.musicplayer.SimpleMediaPlayer;
import com.iflytek.uvoice.helper.PlayButton;
import com.iflytek.uvoice.helper.PlayerHelper;

import java.util.List;

/**
 * 视频编辑适配器
 */

public class VideoCreateAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<Material> materials;
    private MaterialActionListener listener;
    /**
     * Row whose audio is being previewed, or -1 for none; set through setPlayingPosition and
     * compared in updatePlayButton.
     */
    private int playingPosition = -1;
    /**
     * Row drawn with the empty-text highlight background, or -1 for none; the text watcher resets
     * it once that row gets non-empty text.
     */
    private int editingPosition = -1;
    private boolean localMode;
    /**
     * Item the owner last started; a row shows loading or progress only when this is the player
     * service's current item.
     */
    private PlayableItem player;

    private LayoutInflater inflater;

    public VideoCreateAdapter(Context context, List<Material> materials, MaterialActionListener listener, boolean localMode) {
        this.context = context;
        this.materials = materials;
        this.listener = listener;
        this.localMode = localMode;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Each callback carries the position captured when the row was last bound.
     */
    public interface MaterialActionListener {
        void onImageReplace(ImageMaterial material, int position);
        void onImageEdit(ImageMaterial material, int position);
        void onImageDelete(ImageMaterial material, int position);
        void onMaterialClick(Material material, SimpleDraweeView imageView);
        void onTextClick(TextMaterial material, int position);
    }

    /**
     * Local templates use getLocalInputMax and online ones getInputMax; the same value feeds both
     * the length filter and the counter label.
     */
    private int getInputLimit(TextMaterial material) {
        int inputLimit = localMode ? material.getLocalInputMax() : material.getInputMax();
        return inputLimit;
    }

    /**
     * An image row has two states, keyed on mDesImgPath. With a chosen image it shows the preview
     * and enables edit, replace and delete; without one it shows only the add area, which triggers
     * replace. The other state's listeners are set to null, so a recycled holder cannot fire
     * callbacks left over from its previous row.
     */
    private void bindImageHolder(VideoCreateImgHolder holder, final ImageMaterial material, final int position) {
        // 显示原始图片
        if (StringUtils.isNotEmpty(material.edit_ref)) {
            // When edit_ref is empty, the image view is left untouched.
            if (localMode) {
                ImageLoader.loadLocalImage(holder.imageView, material.edit_ref);
            } else {
                ImageLoader.loadImage(holder.imageView, material.edit_ref);
            }
        }

        if (StringUtils.isNotEmpty(material.mDesImgPath)) {
            holder.addLayout.setVisibility(View.GONE);
            holder.cameraImgLayout.setVisibility(View.VISIBLE);
            // The chosen image is always loaded as a local file, whatever localMode is.
            ImageLoader.loadLocalImage(holder.cameraImg, material.mDesImgPath);

            holder.addLayout.setOnClickListener(null);
            holder.cameraImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onImageEdit(material, position);
                    }
                }
            });

            holder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onImageEdit(material, position);
                    }
                }
            });

            holder.replaceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onImageReplace(material, position);
                    }
                }
            });

            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onImageDelete(material, position);
                    }
                }
            });
        } else {
            holder.addLayout.setVisibility(View.VISIBLE);
            holder.cameraImgLayout.setVisibility(View.GONE);

            holder.addLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onImageReplace(material, position);
                    }
                }
            });

            holder.cameraImg.setOnClickListener(null);

            holder.editButton.setOnClickListener(null);
            holder.replaceButton.setOnClickListener(null);
            holder.deleteButton.setOnClickListener(null);
        }
    }

    private void bindTextHolder(final VideoCreateTextHolder holder, final TextMaterial material, final int position) {
        // 显示原始图片
        if (StringUtils.isNotEmpty(material.edit_ref)) {
            if (localMode) {
                ImageLoader.loadLocalImage(holder.imageView, material.edit_ref);
            } else {
                ImageLoader.loadImage(holder.imageView, material.edit_ref);
            }
        }

        bindTextEditor(holder, material, position);

        // Only type 3 text materials get the listen button; for other types it is INVISIBLE, which
        // keeps its space in the row layout.
        if (material.type == 3) {
            holder.listenButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onTextClick(material, position);
                    }
                }
            });
            updatePlayButton(holder.listenButton, position);
            holder.listenButton.setVisibility(View.VISIBLE);
        } else {
            holder.listenButton.setVisibility(View.INVISIBLE);
        }

        // Both branches set a background, so a recycled holder never keeps the highlight from
        // another row.
        if (position == editingPosition) {
            holder.editLayout.setBackgroundResource(R.drawable.videocreate_text_empty_bg);
        } else {
            holder.editLayout.setBackgroundResource(R.drawable.videocreate_text_bg);
        }
    }

    /**
     * Picks one of three looks. It shows progress when this is the playing row, its player is the
     * service's current item and the state is PLAYING. It shows a loading spinner for OPENING or
     * PREPARE. Otherwise it shows the start icon, including when there is no service or no player.
     */
    private void updatePlayButton(PlayButton playButton, int position) {
        boolean isLoading = false;
        boolean isPlaying = false;
        if (playButton != null) {
            playButton.setPauseBgImg(R.drawable.list_play_pause);
            if (position == playingPosition && player != null) {
                PlayerService service = PlayerHelper.getPlayerService();
                if (service != null) {
                    PlayableItem playable = service.getCurrentItem();
                    SimpleMediaPlayer.PlayState state = service.getPlayState();
                    if (player == playable) {
                        if (state == SimpleMediaPlayer.PlayState.OPENING || state == SimpleMediaPlayer.PlayState.PREPARE) {
                            isLoading = true;
                        } else if (state == SimpleMediaPlayer.PlayState.PLAYING) {
                            isPlaying = true;
                        }
                    }
                }
            }
            if (isPlaying) {
                // isPlaying can only be true if the earlier getPlayerService call returned a
                // service.
                playButton.showProgress(PlayerHelper.getPlayerService().getPlayProgress());
            } else if (isLoading) {
                playButton.showLoading();
            } else {
                playButton.setPlayStatusIcon(R.drawable.list_play_start);
            }
        }
    }

    /**
     * Rebinds the EditText to a new material without letting the previous row's watcher see the
     * change. The old watcher kept in the tag is removed, the hint and text are set, and only then
     * is a new watcher, bound to this material and position, attached and stored in the tag.
     * Reversing that order would let setText write this row's text into the previously bound
     * material.
     */
    private void bindTextEditor(final VideoCreateTextHolder holder, final TextMaterial material, final int position) {
        String text = material.mDesReplaceable;
        // A new filter is built on each bind, so a recycled view picks up this material's limit.
        TextLengthFilter eif = new TextLengthFilter(holder.editText, context, 3, getInputLimit(material));
        eif.setShowTip(false);

        holder.editText.setFilters(new InputFilter[]{eif});

        // 移除之前的TextWatcher，避免recycle调用相应的TextWatcher，修改了material的内容
        Object obj = holder.editText.getTag();
        if (obj != null && obj instanceof TextWatcher) {
            TextWatcher textWatcher = (TextWatcher) obj;
            holder.editText.removeTextChangedListener(textWatcher);
        }
        holder.editText.setHint(material.getShowText());
        holder.editText.setText("");
        holder.editText.setText(text);

        // 输入有变化，则更新material中的值
        final TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    String text = s.toString();
                    // The counter reads length/limit; for example, 12 typed characters against a
                    // limit of 30 show "12/30".
                    String numberStr = String.format("%1$s/%2$s", text.length(), getInputLimit(material));
                    holder.numberText.setText(numberStr);

                    // 更新模型
                    material.setDestinate(text);

                    // setDestinate has already written the text to the model on every change. Once
                    // the text is non-empty, the row loses its highlight, and if it was the
                    // editing row the marker resets to -1; emptying the text again does not bring
                    // the highlight back.
                    if (StringUtils.isNotEmpty(text)) {
                        holder.editLayout.setBackgroundResource(R.drawable.videocreate_text_bg);
                        if (position == editingPosition) editingPosition = -1;
                    }
                }
            }
        };

        holder.editText.setTag(watcher);

        holder.editText.addTextChangedListener(watcher);

        // A null mDesReplaceable counts as 0 characters in the initial counter.
        String numberStr = String.format("%1$s/%2$s", text != null ? text.length() : 0, getInputLimit(material));
        holder.numberText.setText(numberStr);
    }

    /**
     * View type 2 inflates the image row; every other type, including text type 3, gets the text
     * row.
     */
    public VideoCreateHolder createHolder(ViewGroup parent, int viewType) {
        VideoCreateHolder holder = null;
        if (viewType == 2) {
            holder = new VideoCreateImgHolder(inflater.inflate(R.layout.videocreate_image_item, parent, false));
        } else {
            holder = new VideoCreateTextHolder(inflater.inflate(R.layout.videocreate_text_item, parent, false));
        }
        return holder;
    }

    public void setPlayingPosition(int position) {
        this.playingPosition = position;
    }

    public void setPlayer(PlayableItem player) {
        this.player = player;
    }

    /**
     * The thumbnail is a third of the screen width minus 20dp, and its height is 3/5 of that
     * width. On a 1080px-wide screen at 3x density, that is 360 - 60 = 300px wide and 180px high.
     * Image rows also size the add area to two thirds of the screen minus 42dp, at 112.7:198. On
     * the same screen that is 720 - 126 = 594px wide and 338px high.
     */
    public void bindHolder(final VideoCreateHolder holder, int position) {
        if (holder != null) {
            int screenWidth = ScreenUtils.getScreenWidth(context);
            int imageWidth = screenWidth / 3;
            final int layoutWidth = screenWidth * 2 / 3;
            FrameLayout.LayoutParams imageParams = (FrameLayout.LayoutParams) holder.imageView.getLayoutParams();

            imageParams.width = imageWidth - DensityUtils.dp2px(10.0f, context) * 2;
            imageParams.height = imageParams.width * 3 / 5;

            final Material material = materials.get(position);
            if (material != null) {
                // createHolder applies the same rule to the same type, so type 2 rows can be cast
                // to VideoCreateImgHolder.
                int type = getItemViewType(position);
                holder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onMaterialClick(material, holder.imageView);
                        }
                    }
                });
                if (type == 2) {
                    final VideoCreateImgHolder imgHolder = (VideoCreateImgHolder) holder;
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imgHolder.addImgLayout.getLayoutParams();
                    layoutParams.width = layoutWidth - DensityUtils.dp2px(42.0f, context);
                    layoutParams.height = (int) (layoutParams.width * 112.7/198.0);

                    bindImageHolder(imgHolder, (ImageMaterial) material, position);
                } else {
                    bindTextHolder((VideoCreateTextHolder) holder, (TextMaterial) material, position);
                }
                // The index label is 1-based.
                holder.indexText.setText(String.valueOf(position + 1));
            }
        }
    }

    /**
     * Refreshes only when a different list object is passed; mutating the current list and passing
     * it again sends no notification.
     */
    public void setMaterials(List<Material> materials) {
        if (materials != this.materials) {
            this.materials = materials;
            this.notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty here; getItemViewType and bindHolder call it without a null
        // check.
        return materials != null ? materials.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return materials.get(position).type;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((VideoCreateHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * The base holder finds the thumbnail and index views that both row layouts share.
     */
    public static class VideoCreateHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView imageView;
        public TextView indexText;

        public VideoCreateHolder(View itemView) {
            super(itemView);

            imageView = (SimpleDraweeView) itemView.findViewById(R.id.src_img);
            indexText = (TextView) itemView.findViewById(R.id.index);
        }
    }

    public static class VideoCreateTextHolder extends VideoCreateHolder {
        public EditText editText;
        public TextView numberText;
        public PlayButton listenButton;
        public View editLayout;

        public VideoCreateTextHolder(View itemView) {
            super(itemView);
            editLayout = itemView.findViewById(R.id.edit_layout);
            editText = (EditText) itemView.findViewById(R.id.edit_text);
            numberText = (TextView) itemView.findViewById(R.id.text_number);
            listenButton = (PlayButton) itemView.findViewById(R.id.listen);
        }
    }

    public static class VideoCreateImgHolder extends VideoCreateHolder {
        public View addImgLayout;
        public View addLayout;
        public View cameraImgLayout;
        public SimpleDraweeView cameraImg;
        public View editButton;
        public View replaceButton;
        public View deleteButton;

        public VideoCreateImgHolder(View itemView) {
            super(itemView);
            addImgLayout = itemView.findViewById(R.id.add_img_layout);
            addLayout = itemView.findViewById(R.id.add_layout);
            cameraImgLayout = itemView.findViewById(R.id.cameraimg_layout);
            cameraImg = (SimpleDraweeView) itemView.findViewById(R.id.cameraimg);
            editButton = itemView.findViewById(R.id.edit);
            replaceButton = itemView.findViewById(R.id.replace);
            deleteButton = itemView.findViewById(R.id.delete);
        }
    }
}
