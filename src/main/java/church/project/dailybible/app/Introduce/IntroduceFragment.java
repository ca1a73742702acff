/*
 * Shows a fixed introduction page: the view inflates a layout and fills its one text view with a
 * Vietnamese passage written as HTML. The passage quotes two scripture verses in italics with bold
 * references and invites readers to use the app for daily study. newInstance attaches an empty
 * argument bundle, and nothing reads arguments, so every instance shows the same text.
 */
package church.project.dailybible.app.Introduce;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import church.project.dailybible.R;
import church.project.dailybible.utils.HtmlUtil;

public class IntroduceFragment extends Fragment {

    /**
     * Creation path to use instead of the constructor; the attached bundle carries no values.
     */
    public static IntroduceFragment newInstance() {

        Bundle args = new Bundle();

        IntroduceFragment fragment = new IntroduceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With attachToRoot false the inflated view is returned unattached, and the fragment
        // framework adds it to the container itself.
        View rootView = inflater.inflate(R.layout.fragment_introduce, container, false);

        TextView txtIntroduce = rootView.findViewById(R.id.txtIntroduce);

        // Paragraph breaks come from the <br> tags, italics and bold come from <i> and <b>, and
        // the escaped double quote closes the second quotation.
        String introString = "\t" +
                " Học Lời Chúa là một hành trình bắt đầu khi con người biết sống cho Đức Chúa Trời và có Ngài ngự trị trong lòng: <i>“Tôi đã bị đóng đinh vào thập tự giá với Đấng Christ, mà tôi sống, không phải là tôi sống nữa, nhưng Đấng Christ sống trong tôi; nay tôi còn sống trong xác thịt, ấy là tôi sống trong đức tin của Con Đức Chúa Trời, là Đấng đã yêu tôi, và đã phó chính mình Ngài vì tôi”</i> (<b>Ga-la-ti 2:20</b>)." +
                "<br><br>" +
                "\t\tTrong đời sống theo Chúa, Cơ Đốc nhân thường đứng trước hai lựa chọn trong cuộc chiến nội tâm của chính mình, đó là: <i>“sống theo ý Chúa”</i> hay <i>“Sống theo ý riêng”</i>. Vì vậy, để thắng hơn bản ngã của chính mình và những cám dỗ từ bên ngoài, con dân Chúa phải làm theo Lời Kinh Thánh dạy dỗ, vâng theo sự hướng dẫn của Thánh Linh, và nhìn xem Đấng Christ là cội rễ và cuối cùng của đức tin." +
                "<br><br>" +
                "\t\t<b>Nhóm Ví Dụ</b> kính mời quý con cái Chúa sử dụng ứng dụng <i><b>Học Biết Chúa Mỗi Ngày</b></i> để từng bước học hỏi Lời Chúa nhằm phát triển đời sống thuộc linh của chính mình, đồng thời hướng dẫn gia đình và Hội Thánh tăng trưởng vững mạnh trong đời sống thuộc linh. Chắc chắn, quý vị sẽ hưởng được những phước hạnh quí báu mà Chúa hứa ban như lời Kinh Thánh trong <b>Giô-su-ê 1:8</b> <i>“Quyển sách luật pháp nầy chớ xa miệng ngươi, hãy suy gẫm ngày và đêm, hầu cho cẩn thận làm theo mọi điều đã chép ở trong; vì như vậy ngươi mới được may mắn trong con đường mình, và mới được phước\"</i>" +
                "<br><br>" +
                "<br><b>Ban Biên Tập</b><br>";


        // The markup string is passed to HtmlUtil.fromHtml, and its result, not the raw string,
        // becomes the text view's content.
        txtIntroduce.setText(HtmlUtil.fromHtml(introString));

        return rootView;
    }
}
